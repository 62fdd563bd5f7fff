/*
 * Pairs a position with a flag saying whether loading there succeeded; both values are set once by
 * the constructor.
 */
package unnamed;

public class LoadResult {
    int position;
    boolean loadedSuccess;

    public LoadResult(int position, boolean loadedSuccess) {
        this.position = position;
        this.loadedSuccess = loadedSuccess;
    }

    public int getPosition() {
        return position;
    }

    public boolean isLoadedSuccess() {
        return loadedSuccess;
    }
}
