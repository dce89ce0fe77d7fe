// Part of the app server stand-in (see AppServer): the community (life): posts, comments, people, topics, messages and reading.
package appserver;

final class LifeHandler implements AppServer.Handler {

    static void register() {
        // AppServer.route("/path/prefix", new LifeHandler());
    }

    @Override
    public AppServer.Reply handle(AppServer.Request request) throws Exception {
        return null;
    }
}
