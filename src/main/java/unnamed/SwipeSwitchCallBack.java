package unnamed;

/**
 * Declares no methods; implementing it adds only the type.
 */
public interface SwipeSwitchCallBack {
}
