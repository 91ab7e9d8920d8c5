/*
 * Feeds whole hosts to InsightsInventory through addInventoryItem and checks what comes out: the
 * summary's kind and per-release counts, the CSV from writeInventory, and the Ansible and virt-who
 * host lists. JUnit makes a new instance per test method, so each test starts from an empty
 * inventory.
 */
package valrenia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

public class InsightsInventoryTest {

    private final InsightsInventory inventory = new InsightsInventory();

    private void add(int copies, String systemProfile) {
        for (int i = 0; i < copies; i++) {
            inventory.addInventoryItem(new InsightsHostInfo(), new JSONObject(systemProfile));
        }
    }

    private static String release(String release) {
        return "\"operating_system\": {\"name\": \"RHEL\"}, \"os_release\": \"" + release + "\"";
    }

    @Test
    public void everyCountReachesItsOwnGetter() {
        // RHEL n: n virtual hosts and n + 5 physical ones, so no two buckets are equal
        for (int major = 5; major <= 9; major++) {
            add(major, "{" + release(major + ".1") + "}");
            add(major + 5, "{\"infrastructure_type\": \"physical\", " + release(major + ".1") + "}");
        }
        // counted as physical RHEL 9 too
        add(3, "{\"infrastructure_type\": \"physical\", \"sap_system\": true, " + release("9.2") + "}");
        // Hosts with no OS data still land in kind buckets: these two are virtual for SAP, and the
        // later hosts without infrastructure_type count as virtual RHEL.
        add(2, "{\"sap_system\": true}");
        add(4, "{\"is_marketplace\": true}");
        add(1, "{\"installed_packages\": [\"pacemaker-2.1\"]}");
        add(15, "{\"installed_products\": [{\"id\": \"408\"}]}");
        add(16, "{\"installed_packages\": [\"389-ds-base\"]}");
        add(1, "{\"installed_packages\": [\"jws5-tomcat\"], \"cores_per_socket\": 3, \"number_of_sockets\": 6}");
        add(1, "{\"installed_packages\": [\"eap7-wildfly\"], \"cores_per_socket\": 4, \"number_of_sockets\": 5}");
        add(1, "{\"installed_packages\": [\"rhvm-4.4\"], \"number_of_sockets\": 21}");

        InsightsSummary summary = inventory.getSummary();
        // 35 is 5 + 6 + 7 + 8 + 9 virtual hosts, then the 1 HA, 15 Ansible and 16 Directory Server
        // hosts and the 3 JWS, EAP and RHV hosts; SAP and marketplace hosts stay out.
        assertEquals(35 + 1 + 15 + 16 + 3, summary.getVirtualSystemsWithRHEL());
        // 10 + 11 + 12 + 13 + 14 = 60; the 3 physical SAP hosts are left out here but counted in
        // RHEL 9 physical below.
        assertEquals(60, summary.getPhysicalSystemsWithRHEL());
        assertEquals(2, summary.getVirtualSystemsWithRHELforSAP());
        assertEquals(3, summary.getPhysicalSystemsWithRHELforSAP());
        assertEquals(4, summary.getVirtualMarketplaceSystemsWithRHEL());
        assertEquals(1, summary.getSystemsWithHA());
        assertEquals(15, summary.getSystemsWithAnsible());
        assertEquals(16, summary.getSystemsWithDirectoryServer());
        // Cores are cores_per_socket times number_of_sockets, 3 times 6 = 18 for JWS and 4 times 5
        // = 20 for EAP; RHV takes its 21 sockets alone.
        assertEquals(18, summary.getCoresOfJWS());
        assertEquals(20, summary.getCoresOfEAP());
        assertEquals(21, summary.getSocketsOfRHV());
        assertEquals(List.of(5, 6, 7, 8, 9), List.of(summary.getRhel5virtual(), summary.getRhel6virtual(),
                summary.getRhel7virtual(), summary.getRhel8virtual(), summary.getRhel9virtual()));
        assertEquals(List.of(10, 11, 12, 13, 14 + 3), List.of(summary.getRhel5physical(), summary.getRhel6physical(),
                summary.getRhel7physical(), summary.getRhel8physical(), summary.getRhel9physical()));
        // The ELS counts are expected to equal the RHEL 6 buckets, 6 virtual and 11 physical.
        assertEquals(summary.getRhel6virtual(), summary.getVirtualELS());
        assertEquals(summary.getRhel6physical(), summary.getPhysicalELS());
    }

    @Test
    public void csvAndCallerLists() {
        inventory.addInventoryItem(new InsightsHostInfo(new JSONObject(
                "{\"id\": \"1\", \"fqdn\": \"db.example.com\", \"ip_addresses\": [\"10.0.0.1\", \"10.0.0.2\"]}")),
                new JSONObject("{\"infrastructure_type\": \"physical\", \"insights_client_version\": \"3.1\", "
                        + release("8.6") + ", \"installed_products\": [{\"id\": \"408\"}]}"));
        // This host has the jws5 package but no cores_per_socket or number_of_sockets, yet its CSV
        // row expects 1 JWS core.
        inventory.addInventoryItem(new InsightsHostInfo(new JSONObject(
                "{\"id\": \"2\", \"fqdn\": \"vw.example.com\", \"ip_addresses\": [\"10.0.0.3\"]}")),
                new JSONObject("{\"enabled_services\": [\"virt-who\"], \"installed_packages\": [\"jws5\"]}"));

        StringWriter csv = new StringWriter();
        inventory.writeInventory(new PrintWriter(csv, true));
        // The header must match character for character, double space included; the OS column
        // joins name and release, insights is true for the host with insights_client_version, IPs
        // are joined by single spaces, and a missing type leaves the last column empty.
        assertEquals(List.of(
                "fqdn, os, insights,  Cores of EAP, Cores of JWS, Sockets of RHV, Directory Server, Ansible, HA, IP Addresses, Infrastructure Type",
                "db.example.com,RHEL 8.6,true,0,0,0,0,1,0,10.0.0.1 10.0.0.2,physical",
                "vw.example.com,,false,0,1,0,0,0,0,10.0.0.3,"), csv.toString().lines().toList());
        assertEquals(List.of("db.example.com 10.0.0.1 10.0.0.2"), inventory.listAnsibleHosts());
        assertEquals(List.of("vw.example.com 10.0.0.3"), inventory.listVirtWhoHosts());
    }
}
