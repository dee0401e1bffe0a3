package nl.valnoren.ds.cb;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.reasoner.rulesys.BindingEnvironment;
import org.apache.jena.reasoner.rulesys.BuiltinRegistry;
import org.apache.jena.reasoner.rulesys.RuleContext;
import org.apache.jena.reasoner.rulesys.builtins.BaseBuiltin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShipETA extends BaseBuiltin {
    private static final Logger LOG = LoggerFactory.getLogger(ShipETA.class);

    static {
        BuiltinRegistry.theRegistry.register(new ShipETA());
    }

    @Override
    public String getName() {
        LOG.trace("getName() called");
        return "shipETA";
    }

    @Override
    public int getArgLength() {
        LOG.info("getArgLength() called");
        return 1;
    }

    @Override
    public void headAction(Node[] args, int length, RuleContext context) {
        LOG.debug("Starting headAction with {} args", args.length);

        // A new client is built on every firing and closed once the reply is read; the GET blocks
        // the rule engine until the service replies.
        Client client = ClientBuilder.newClient();

        // toString(false) gives the node's text without prefixes. WebTarget.path keeps any '/' in
        // it, which adds extra path segments.
        Node shipVar = getArg(1, args, context);

        // building WebTarget instance for further requests
        WebTarget target = client.target(System.getProperty("webapi.url", "http://webapi:8080"))
            .path("myapp/estimated/arrival")
            .path(shipVar.toString(false));

        // synchronous request
        Response response = target.request().get();

        // reading received data
        String value = response.readEntity(String.class);
        client.close();
        LOG.info("Response: {}", value);
        if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
            return;
        }

        BindingEnvironment be = context.getEnv();
        // A successful reply's body is bound as a plain string literal; an error status binds nothing.
        Node node = NodeFactory.createLiteral(value);
        LOG.info("New Node: {}", node);
        Node resultVar = getArg(2, args, context);
        be.bind(resultVar, node);

    }

}
