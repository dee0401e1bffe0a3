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

public class TruckETD extends BaseBuiltin {
    private static final Logger LOG = LoggerFactory.getLogger(TruckETD.class);

    static {
        BuiltinRegistry.theRegistry.register(new TruckETD());
    }

    @Override
    public String getName() {
        LOG.trace("getName() called");
        return "truckETD";
    }

    @Override
    public int getArgLength() {
        LOG.info("getArgLength() called");
        return 1;
    }

    @Override
    public void headAction(Node[] args, int length, RuleContext context) {
        LOG.debug("Starting headAction with {} args", args.length);

        // Each firing builds its own client, closed once the reply is read, and waits synchronously
        // on the GET, so rule evaluation stalls until the reply arrives.
        Client client = ClientBuilder.newClient();

        // The truck node's unprefixed text becomes the last path element. Any '/' in it is kept,
        // so a URI yields several segments.
        Node truckVar = getArg(1, args, context);

        // building WebTarget instance for further requests
        WebTarget target = client.target(System.getProperty("webapi.url", "http://webapi:8080"))
            .path("myapp/estimated/departure")
            .path(truckVar.toString(false));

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
        // A successful reply body becomes an untyped string literal; an error status binds nothing.
        // bind's result is ignored, so a conflicting binding is not reported.
        Node node = NodeFactory.createLiteral(value);
        LOG.info("New Node: {}", node);
        Node resultVar = getArg(2, args, context);
        be.bind(resultVar, node);

    }

}
