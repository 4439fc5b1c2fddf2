package in.prirero.messenger;

/**
 * Type of AdapterALL.adapter22, which is declared and never assigned or read, so this holds no
 * state or behaviour.
 */
public class ListVakmanMusic {
}
