package unnamed;

public class SwipeServiceLocator {
    /**
     * Created when the class loads; every caller gets this same instance.
     */
    private static final SwipeCore swipeCore = new SwipeCore();

    public static SwipeCore getSwipeCore() {
        return swipeCore;
    }
}
