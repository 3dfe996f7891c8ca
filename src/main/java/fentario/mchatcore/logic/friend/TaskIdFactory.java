/*
 * Hands out rising ids; the first one falls between 1 and 100.
 */
package fentario.mchatcore.logic.friend;

class TaskIdFactory
{

    private static int gTaskIdBase = (int)(Math.random()*100);

    public synchronized static int genTaskId()
    {
        gTaskIdBase++;
        return gTaskIdBase;
    }

}
