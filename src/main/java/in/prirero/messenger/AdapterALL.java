package in.prirero.messenger;

/**
 * This declares no fields or methods, so it holds no state or behaviour.
 */
public class AdapterALL {
}
