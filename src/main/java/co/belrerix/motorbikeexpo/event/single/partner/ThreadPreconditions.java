/*
 * Package-private holder for a static main-thread check whose body runs no statements.
 */
package co.belrerix.motorbikeexpo.event.single.partner;

class ThreadPreconditions {

    public static void checkOnMainThread() {
    }
}
