// Part of the app server stand-in (see AppServer): accounts, sign-in, data sync and the signed-in services.
package appserver;

final class AccountHandler implements AppServer.Handler {

    static void register() {
        // AppServer.route("/path/prefix", new AccountHandler());
    }

    @Override
    public AppServer.Reply handle(AppServer.Request request) throws Exception {
        return null;
    }
}
