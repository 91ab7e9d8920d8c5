/*
 * Pins down how InsightsInventoryItem reads a system profile: the server kind it reports, how
 * cores and sockets are split between products, and when a host counts as an HA, Ansible or
 * virt-who node. Each case builds an item from an empty InsightsHostInfo and a literal profile, so
 * only the profile decides the result.
 */
package valrenia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

public class InsightsInventoryItemTest {

    private static InsightsInventoryItem item(String systemProfile) {
        return new InsightsInventoryItem(new InsightsHostInfo(), new JSONObject(systemProfile));
    }

    private static InsightsServerKind kind(String systemProfile) {
        return item(systemProfile).getServerKind();
    }

    @Test
    public void serverKind() {
        // Marketplace outranks both the physical type and the SAP flag, so this profile, which has
        // all three, still lands in MARKETPLACE.
        assertEquals(InsightsServerKind.MARKETPLACE,
                kind("{\"is_marketplace\": true, \"infrastructure_type\": \"physical\", \"sap_system\": true}"));
        assertEquals(InsightsServerKind.PHYSICAL, kind("{\"infrastructure_type\": \"physical\"}"));
        // The type is matched case-sensitively, so "Physical" does not count and, like a missing
        // type, falls back to VIRTUAL.
        assertEquals(InsightsServerKind.VIRTUAL, kind("{\"infrastructure_type\": \"Physical\"}"));
        assertEquals(InsightsServerKind.VIRTUAL, kind("{}"));
        assertEquals(InsightsServerKind.PHYSICAL,
                kind("{\"infrastructure_type\": \"physical\", \"system_purpose\": null}"));
        assertEquals(InsightsServerKind.VIRTUAL,
                kind("{\"system_purpose\": {\"role\": \"Red Hat Enterprise Linux Server\"}}"));
        // SAP is found from sap_system true or from an installed rhel-system-roles-sap package,
        // then split into the physical or virtual SAP kind by infrastructure type.
        assertEquals(InsightsServerKind.PHYSICAL_FOR_SAP,
                kind("{\"infrastructure_type\": \"physical\", \"sap_system\": true}"));
        assertEquals(InsightsServerKind.VIRTUAL_FOR_SAP, kind("{\"sap_system\": true}"));
        assertEquals(InsightsServerKind.PHYSICAL_FOR_SAP,
                kind("{\"infrastructure_type\": \"physical\", \"installed_packages\": [\"rhel-system-roles-sap-3.6\"]}"));
        assertEquals(InsightsServerKind.VIRTUAL_FOR_SAP,
                kind("{\"installed_packages\": [\"rhel-system-roles-sap-3.6\"]}"));
    }

    @Test
    public void coresAndSocketsGoToOneProduct() {
        String size = "\"cores_per_socket\": 4, \"number_of_sockets\": 2, \"number_of_cpus\": 3, ";
        InsightsInventoryItem jws = item("{" + size + "\"installed_packages\": [\"jws5-tomcat\"]}");
        // Cores are cores_per_socket times number_of_sockets, 4 times 2 = 8; number_of_cpus (3)
        // plays no part.
        assertEquals(8, jws.countCoresOfJWS());
        assertEquals(0, jws.countCoresOfEAP());

        InsightsInventoryItem eap = item("{" + size + "\"installed_packages\": [\"jws5-tomcat\"],"
                + " \"installed_products\": [{\"id\": \"183\"}]}");
        // Installed product 183 moves the same 8 cores from JWS to EAP, so the jws5 package no
        // longer counts for JWS.
        assertEquals(0, eap.countCoresOfJWS());
        assertEquals(8, eap.countCoresOfEAP());

        InsightsInventoryItem rhv = item("{" + size + "\"installed_packages\": [\"jws5-tomcat\", \"rhvm-4.4\"],"
                + " \"installed_services\": [\"jboss\"]}");
        // An rhvm package takes the host out of both middleware counts, despite the JWS package
        // and jboss service, and gives its 2 sockets to RHV instead.
        assertEquals(0, rhv.countCoresOfJWS());
        assertEquals(0, rhv.countCoresOfEAP());
        assertEquals(2, rhv.countSocketsOfRHV());
        assertEquals(0, jws.countSocketsOfRHV());
    }

    @Test
    public void highAvailabilityFromClusterPackages() {
        assertEquals(1, item("{\"installed_packages\": [\"pcs-0.10.8\"]}").countNodesOfHA());
        assertEquals(1, item("{\"installed_packages\": [\"pacemaker-2.1\"]}").countNodesOfHA());
        assertEquals(1, item("{\"installed_packages\": [\"rgmanager-3.0\"]}").countNodesOfHA());
        // pcsc-lite starts with the same letters as pcs-0.10.8 yet must not count, so a bare "pcs"
        // prefix match would fail here.
        assertEquals(0, item("{\"installed_packages\": [\"pcsc-lite-1.9\"]}").countNodesOfHA());
        // A null entry in installed_services must be skipped, and the pcsd service alone gives one
        // HA node.
        assertEquals(1, item("{\"installed_services\": [null, \"pcsd\"]}").countNodesOfHA());
    }

    @Test
    public void ansibleOnlyWithoutRHVOrSAP() {
        assertEquals(1, item("{\"installed_products\": [{\"id\": \"408\"}]}").countNodesOfAnsibleServer());
        assertEquals(1, item("{\"installed_products\": [{\"id\": \"480\"}]}").countNodesOfAnsibleServer());
        // Product 150 next to 480 cancels the Ansible count, as an SAP roles package next to 408
        // does below.
        assertEquals(0, item("{\"installed_products\": [{\"id\": \"480\"}, {\"id\": \"150\"}]}")
                .countNodesOfAnsibleServer());
        assertEquals(0, item("{\"installed_products\": [{\"id\": \"408\"}],"
                + " \"installed_packages\": [\"rhel-system-roles-sap-3.6\"]}").countNodesOfAnsibleServer());
    }

    @Test
    public void virtWhoFromEnabledServices() {
        assertEquals(1, item("{\"enabled_services\": [\"sshd\", \"virt-who\"]}").countNodesWithVirtWhoRunning());
        // Only enabled_services is read for virt-who; a merely installed virt-who service counts
        // 0.
        assertEquals(0, item("{\"installed_services\": [\"virt-who\"]}").countNodesWithVirtWhoRunning());
    }
}
