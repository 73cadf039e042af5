/*
 * Empty abstract base for renderable widgets, adding no members.
 */
package unnamed;

public abstract class Widget implements Renderable
{
}
