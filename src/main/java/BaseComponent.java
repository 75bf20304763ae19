/**
 * An abstract subclass of ComponentHolder that declares no members of its own.
 */
public abstract class BaseComponent extends ComponentHolder {
}
