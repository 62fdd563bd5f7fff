/*
 * Wraps a single int message value set once at construction.
 */
package unnamed;

public class MessageHolder {

    private int message;

    public MessageHolder(int message){
        this.message = message;
    }

    public int getMessage(){
        return message;
    }
}
