package unnamed;

/**
 * Posted by EasySwipeController.hideEasySwipe; SwipeService closes its app panel on it.
 */
public class HideSwipeEvent {
}
