/*
 * Checks that the assembled example dataset holds the values its rules derive, backed by a local
 * HTTP estimates server. openExample must run first: it starts the server, publishes its address
 * in the webapi.url system property, then assembles the dataset into the shared static model that
 * the tests read. The last test builds its own reasoner over example/data.ttl instead.
 */
package nl.valnoren.ds.cb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Paths;

import com.sun.net.httpserver.HttpServer;

import org.apache.jena.datatypes.xsd.XSDDatatype;
import org.apache.jena.query.DatasetFactory;
import org.apache.jena.rdf.model.InfModel;
import org.apache.jena.rdf.model.Literal;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.reasoner.rulesys.GenericRuleReasoner;
import org.apache.jena.reasoner.rulesys.Rule;
import org.apache.jena.riot.RDFDataMgr;
import org.junit.BeforeClass;
import org.junit.Test;

import webapi.WebApi;

/**
 * Runs the example as Jena's assembler joins it: config.ttl loads the builtins, then the reasoner runs rules.txt.
 * shipETA and truckETD ask the estimates stand-in in stubs/webapi, started on a free port.
 */
public class ExampleTest {
    private static final String EX = "http://example.org/cb#";
    private static Model model;

    @BeforeClass
    public static void openExample() throws Exception {
        // Port 0 lets the system choose a free port, and the next line reads back the port
        // actually bound.
        HttpServer webapi = WebApi.start(0, Paths.get("stubs/webapi/schedule.properties"));
        // Set before assembly so the URL is in place when the dataset and its rules are built.
        System.setProperty("webapi.url", "http://localhost:" + webapi.getAddress().getPort());
        model = DatasetFactory.assemble("example/config.ttl").getDefaultModel();
    }

    private static void assertChmExportOnEachFlow(String property) {
        // The result is compared as an xsd:integer typed literal, so a plain string "20000" would
        // not be equal.
        Literal expected = model.createTypedLiteral("20000", XSDDatatype.XSDinteger);
        for (String flow : new String[] {"flow1", "flow2"}) {
            Resource f = model.getResource(EX + flow);
            assertEquals(flow, expected, f.getProperty(model.getProperty(EX + property)).getObject());
        }
    }

    private static void assertEstimate(String subject, String property, String expected) {
        Resource s = model.getResource(EX + subject);
        // Estimates are compared as plain untyped literals, the same text the schedule serves.
        assertEquals(subject, model.createLiteral(expected), s.getProperty(model.getProperty(EX + property)).getObject());
    }

    @Test
    public void shipETABindsEachShipsArrival() {
        assertEstimate("ship1", "eta", "2026-12-21T06:30");
        assertEstimate("ship2", "eta", "2026-12-22T14:00");
    }

    @Test
    public void truckETDBindsEachTrucksDeparture() {
        assertEstimate("truck1", "etd", "2026-12-20T09:15");
        assertEstimate("truck2", "etd", "2026-12-20T17:45");
    }

    @Test
    public void chmExportInBodyBindsResult() {
        assertChmExportOnEachFlow("exportValue");
    }

    @Test
    public void chmExportInHeadBindsResult() {
        assertChmExportOnEachFlow("exportEstimate");
    }

    @Test
    public void chmExportInBodyFailsOnDifferentResult() {
        String inputs = "(?f <" + EX + "exportCountry> ?a) (?f <" + EX + "importCountry> ?b) "
            + "(?f <" + EX + "product> ?p) (?f <" + EX + "year> ?y) ";
        // Both rules share one body and differ only in the final chmExport argument, so only a
        // matching value lets a rule fire: the data gives 20000, so "same" is inferred and the
        // 15000 rule adds no "other".
        GenericRuleReasoner reasoner = new GenericRuleReasoner(Rule.parseRules(
            "[" + inputs + "chmExport(?a, ?b, ?p, ?y, 20000) -> (?f <" + EX + "same> 'yes')]"
            + "[" + inputs + "chmExport(?a, ?b, ?p, ?y, 15000) -> (?f <" + EX + "other> 'yes')]"));
        InfModel inf = ModelFactory.createInfModel(reasoner, RDFDataMgr.loadModel("example/data.ttl"));
        // A null subject matches any flow.
        assertTrue(inf.contains(null, inf.getProperty(EX + "same")));
        assertFalse(inf.contains(null, inf.getProperty(EX + "other")));
    }
}
