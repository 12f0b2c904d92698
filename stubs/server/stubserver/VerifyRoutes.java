// Part of the stand-in server (see StubServer): phone binding and real-name records.
package stubserver;

class VerifyRoutes {
    static void register(final StubServer s) {
    }
}
