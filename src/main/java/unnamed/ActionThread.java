/*
 * Runs one background job per thread, picked by a task code: canvas initialisation, canvas
 * loading, or an engine loop that calls Engine.tick about every 30 ms until canvas.state becomes
 * 10.
 */
package unnamed;

public final class ActionThread extends Thread
{
    private GameCanvas canvas;
    private int task;
    public static int TASK_INIT;
    public static int TASK_LOAD;
    public static int TASK_ENGINE;


    public ActionThread(GameCanvas canvas, int task)
    {
        this.canvas = canvas;
        this.task = task;
        // Starting last means run already sees both fields set.
        start();
    }


    public final void run()
    {
        if (task == TASK_INIT)
            canvas.backgroundInit();
        else if (task == TASK_LOAD)
            canvas.backgroundLoad();
        else if (task == TASK_ENGINE)
            // Run the engine every 30 ms until the canvas reaches state 10
            while (canvas.state != 10)
            {
                Engine.tick(canvas);
                try
                {
                    Thread.sleep(30);
                }
                catch (Exception ex) {}
            }
    }


    static 
    {
        // Any other task code makes run return at once.
        TASK_INIT = 1;
        TASK_LOAD = 2;
        TASK_ENGINE = 3;
    }
}
