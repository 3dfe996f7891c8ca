/*
 * Lazily creates one shared MainAgent; callers must still call init on it.
 */
package fentario.mchatcore.logic;

public class FentarioCore {
    private static IFentarioAgent agent;

    public synchronized static IFentarioAgent getFentarioAgent() {
        if (agent == null)
            agent = new MainAgent();
        return agent;
    }

}
