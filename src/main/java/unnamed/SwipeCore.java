package unnamed;

/**
 * Declares no members; SwipeServiceLocator holds one shared instance.
 */
public class SwipeCore {
}
