/*
 * Static shortcut returning the SwipeCore that SwipeServiceLocator provides.
 */
package unnamed;

public final class SwipeCoreAccess {

    public static SwipeCore getSwipeCore() {
        return SwipeServiceLocator.getSwipeCore();
    }
}
