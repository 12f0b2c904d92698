// Part of the stand-in server (see StubServer): the ad-notify server (gdt/pay, gdt/success-report) and the SDK's error reports.
package stubserver;

class AdRoutes {
    static void register(final StubServer s) {
    }
}
