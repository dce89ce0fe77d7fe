// Part of the app server stand-in (see AppServer): weather, city lookup, the almanac's and astrology's content, dreams, wishes and the other tools' services.
package appserver;

final class ContentHandler implements AppServer.Handler {

    static void register() {
        // AppServer.route("/path/prefix", new ContentHandler());
    }

    @Override
    public AppServer.Reply handle(AppServer.Request request) throws Exception {
        return null;
    }
}
