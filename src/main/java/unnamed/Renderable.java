package unnamed;

/**
 * Something that holds resources until it is released.
 */
public interface Renderable
{
    /**
     * Frees what the object holds; what that covers is up to each implementation.
     */
    public void release();
}
