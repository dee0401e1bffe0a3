/*
 * Supplies a Jena rule builtin, registered under the name chmExport by the static block, for use
 * in rule bodies and heads. Both entry points call bindDummyValues. It reads the first four
 * arguments as literals and logs them. It then binds the fifth argument to the integer literal
 * 20000, whatever the inputs are.
 */
package nl.valnoren.ds.cb;

import org.apache.jena.datatypes.xsd.XSDDatatype;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.reasoner.rulesys.BindingEnvironment;
import org.apache.jena.reasoner.rulesys.BuiltinRegistry;
import org.apache.jena.reasoner.rulesys.RuleContext;
import org.apache.jena.reasoner.rulesys.builtins.BaseBuiltin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the chmExport builtin.
 */
public class ChmExport extends BaseBuiltin {
    private static final Logger LOG = LoggerFactory.getLogger(ChmExport.class);

    static {
        // Registering a new Jena Builtin 
        BuiltinRegistry.theRegistry.register(new ChmExport());

    }

    @Override
    public String getName() {
        return "chmExport";
    }

    @Override
    public int getArgLength() {
        LOG.info("getArgLength() called");
        // Five arguments: four inputs followed by one output variable.
        return 5;
    }


    @Override
    public void headAction(Node[] args, int length, RuleContext context) {
        LOG.info("Starting Robin's chmExport headAction with {} args", args.length);

        // In a head the bind result is dropped, so a clash with an existing binding goes
        // unreported.
        bindDummyValues(args, length, context);

    }

    @Override
    public boolean bodyCall(Node[] args, int length, RuleContext context) {
        LOG.info("Starting Robin's chmExport bodyCall with {} args", args.length);

        // Passing back the bind result makes the body clause fail when the fifth argument is
        // already bound to a different value.
        return bindDummyValues(args, length, context);
    }

    public boolean bindDummyValues(Node[] args, int length, RuleContext context) {

        // first, get the export country
        Node sourceVar = getArg(0, args, context);
        // getArg resolves a bound variable through the context, so this reads the value the rule
        // supplied.
        Object sourcename = sourceVar.getLiteralValue();
        LOG.info("Export country is: {}", sourcename);

        Node countryVar = getArg(1, args, context);
        Object countryname = countryVar.getLiteralValue();
        LOG.info("Import country is: {}", countryname);

        // next, get the name of the product
        Node productVar = getArg(2, args, context);
        Object productname = productVar.getLiteralValue();
        LOG.info("Product is: {}", productname);

        // next, get the year 
        Node yearVar = getArg(3, args, context);
        Object yearname = yearVar.getLiteralValue();
        LOG.info("Year is: {}", yearname);

        // Now this is the return value, dummy 20000
        Node exportVar = getArg(4, args, context);
        // Typed as xsd:integer, so rules see a numeric literal rather than a plain string.
        Node exportVal  = NodeFactory.createLiteral("20000", XSDDatatype.XSDinteger);

        BindingEnvironment be = context.getEnv();
        return be.bind(exportVar, exportVal);        

    }

}
