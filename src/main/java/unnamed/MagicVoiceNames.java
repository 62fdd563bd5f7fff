package unnamed;

public class MagicVoiceNames {
    /**
     * Empties the cached effect lists, so MagicVoiceManager builds them again, with the names of
     * the current language, on the next request.
     */
    public  static void refreshMagicVoiceNames() {
        MagicVoiceManager.INSTANCE.getFmodMagicInfo(true).clear();
        MagicVoiceManager.INSTANCE.getFmodMagicInfo(false).clear();
    }
}
