/*
 * A menu whose option list holds a single empty string.
 */
package game;

import unnamed.GameCanvas;
import unnamed.OptionMenu;

public final class BlankMenu extends OptionMenu
{
   public BlankMenu(GameCanvas canvas)
   {
      super(canvas);
   }

   protected final String[] getOptions()
   {
      return new String[]
      {
    		   ""
      };
   }
}
