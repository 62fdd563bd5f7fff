package unnamed;

public class MagicVoiceNames {
    /**
     * The body is empty, so calling this changes nothing.
     */
    public  static void refreshMagicVoiceNames() {
    }
}
