package unnamed;

/**
 * Posted by EasySwipeManager2.hideEasySwipe; SwipeService closes its app panel on it.
 */
public class HideSwipeEvent {
}
