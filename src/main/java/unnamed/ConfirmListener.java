/*
 * Callback contract for a confirmation choice, with positive and negative outcomes.
 */
package unnamed;

import android.view.View;

public interface ConfirmListener {
    void onPositive(View view);

    void onNegative(View view);
}
