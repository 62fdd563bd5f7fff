/*
 * Single-method callback that receives one float value per reported change.
 */
package unnamed;

public interface ChangeListener {
    void change(float vol);
}
