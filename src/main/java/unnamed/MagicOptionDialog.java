/*
 * Offers a list of actions on a voice recording, reports the chosen one as an integer code to the
 * registered OptionClickListener, then closes. onCreate inflates the layout at screen width minus
 * 36 dp, sets which rows are visible from the constructor flag, and routes all seven rows to
 * onClick, which maps the clicked row to its code.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;

public class MagicOptionDialog extends BaseDialog implements View.OnClickListener {
    private Context context;


    /**
     * Set once from the constructor; when true the ringtone, notification and alarm rows are
     * hidden.
     */
    private boolean isMyVoice = false;
    private OptionClickListener optionListener;

    public interface OptionClickListener{
        void onOptionClick(int option);
    }

    public void setOnMagicOptionClickListener(OptionClickListener listener){
        this.optionListener = listener;
    }

    public MagicOptionDialog(@NonNull Context context,boolean b) {
        super(context);
        this.context = context;
        this.isMyVoice = b;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_magic_option, null,false);
        int width = ScreenUtils.getScreenWidth() - DensityUtils.dp2px(36);
        setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));




        View deleteMv = view.findViewById(R.id.layout_magic_option_delete);
        View saveMv = view.findViewById(R.id.layout_magic_option_save);
        View reWorkMv = view.findViewById(R.id.layout_magic_option_rework);
        View setAlarmMv = view.findViewById(R.id.layout_magic_option_setalarmtone);
        View setNotificationMv = view.findViewById(R.id.layout_magic_option_setnotificationtone);
        View setRingtoneMv = view.findViewById(R.id.layout_magic_option_setringtone);

        // Both branches show delete and hide save; only the true branch also hides the three tone
        // rows, which otherwise keep their layout visibility.
        if (isMyVoice){
            saveMv.setVisibility(View.GONE);
            deleteMv.setVisibility(View.VISIBLE);
            setRingtoneMv.setVisibility(View.GONE);
            setNotificationMv.setVisibility(View.GONE);
            setAlarmMv.setVisibility(View.GONE);
        }else{
            deleteMv.setVisibility(View.VISIBLE);
            saveMv.setVisibility(View.GONE);
        }



        // Listeners are set on hidden rows too, but a GONE view receives no clicks.
        deleteMv.setOnClickListener(this);
        saveMv.setOnClickListener(this);
        reWorkMv.setOnClickListener(this);
        setRingtoneMv.setOnClickListener(this);
        setNotificationMv.setOnClickListener(this);
        setAlarmMv.setOnClickListener(this);
        view.findViewById(R.id.layout_magic_option_share).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Codes: share 101, save 102, delete 103, rework 104, ringtone 105, alarm 106,
        // notification 107. A view id outside these cases leaves the code at 0, which is still
        // delivered.
        int option = 0;
        switch (view.getId()){
            case R.id.layout_magic_option_delete:
                option = 103;
                break;
            case R.id.layout_magic_option_save:
                option = 102;
                break;
            case R.id.layout_magic_option_rework:
                option = 104;
                break;
            case R.id.layout_magic_option_setalarmtone:
                option = 106;
                break;
            case R.id.layout_magic_option_setnotificationtone:
                option = 107;
                break;
            case R.id.layout_magic_option_setringtone:
                option = 105;
                break;
            case R.id.layout_magic_option_share:
                option = 101;
                break;
        }
        // The listener is called before dismiss, and the dialog closes even when no listener is
        // registered.
        if (optionListener != null){
            optionListener.onOptionClick(option);
        }
        dismiss();
    }
}
