// Part of the stand-in server (see StubServer): the user centre: logout, customer service, gift packs, notices.
package stubserver;

class CenterRoutes {
    static void register(final StubServer s) {
    }
}
