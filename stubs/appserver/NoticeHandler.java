// Part of the app server stand-in (see AppServer): public notices (subscribed reminders), their categories, punches and ranks.
package appserver;

final class NoticeHandler implements AppServer.Handler {

    static void register() {
        // AppServer.route("/path/prefix", new NoticeHandler());
    }

    @Override
    public AppServer.Reply handle(AppServer.Request request) throws Exception {
        return null;
    }
}
