/*
 * Keeps one shared inventory of hosts, each stored as an InsightsInventoryItem that pairs host
 * info with its system profile, and derives reports from it. Items enter only through
 * addInventoryItem, in call order, while buildInventory passes the API key on to
 * InsightsRHSMAPI.getInventoryDetails. The list methods, getSummary, getCoresOfJWS and
 * writeInventory each walk the whole item list when called, so their results reflect whatever has
 * been added up to that point.
 */
package valrenia;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

// represent the entire inventory of systems
public class InsightsInventory {
    /**
     * Created by getInstance on its first call and returned on every later call, so all callers
     * share one item list.
     */
    private static InsightsInventory instance = null;
    /**
     * Nothing in this class removes or clears items, so the list only grows.
     */
    private List<InsightsInventoryItem> inventoryItems = new ArrayList<InsightsInventoryItem>();

    public static InsightsInventory getInstance () {
        if (instance == null) {
            instance = new InsightsInventory();
        }
        return instance;
    }

    public void buildInventory(String InsightAPIKey) throws Exception {
        InsightsRHSMAPI.getInstance().getInventoryDetails(InsightAPIKey);
    }

    public void addInventoryItem(InsightsHostInfo item, JSONObject systemProfile) {
        inventoryItems.add (new InsightsInventoryItem(item, systemProfile));
    }


    /**
     * Picks items whose Ansible-server node count is above zero; each entry is the fqdn, a space,
     * then the item's addresses as rendered by string concatenation.
     */
    public List<String> listAnsibleHosts () {
        List<String>  info = new ArrayList<String> ();
        for (InsightsInventoryItem insightsInventoryItem: this.inventoryItems) {
            if (insightsInventoryItem.countNodesOfAnsibleServer() > 0) {
                info.add(insightsInventoryItem.getFqdn() + " "+ insightsInventoryItem.getIpaddresses());
            }
        }
        return info;
    }

    /**
     * Same shape as listAnsibleHosts, filtered on the count of nodes running virt-who.
     */
    public List<String> listVirtWhoHosts () {
        List<String>  info = new ArrayList<String> ();
        for (InsightsInventoryItem insightsInventoryItem: this.inventoryItems) {
            if (insightsInventoryItem.countNodesWithVirtWhoRunning() > 0) {
                info.add(insightsInventoryItem.getFqdn() + " "+ insightsInventoryItem.getIpaddresses());
            }
        }
        return info;
    }


    /**
     * Totals every item's core, socket and node counts, puts each item into one server-kind
     * bucket, and splits RHEL major versions into virtual and physical counts.
     */
    public InsightsSummary getSummary() {
        int coresOfEAP = 0;
        int coresOfJWS = 0;
        int socketsOfRHV = 0;
        int systemsWithHA = 0;
        int systemsWithAnsible = 0;
        int systemsWithDirectoryServer = 0;
        int virtualRHELSystems = 0;
        int physicalRHELSystems = 0;
        int virtualRHELSystemForSAP = 0;
        int physicalRHELSystemForSAP = 0;
        int marketplaceRHEL = 0;
        int rhel5virtual = 0;
        int rhel6virtual = 0;
        int rhel7virtual = 0;
        int rhel8virtual = 0;
        int rhel9virtual = 0;
        int rhel5physical = 0;
        int rhel6physical = 0;
        int rhel7physical = 0;
        int rhel8physical = 0;
        int rhel9physical = 0;

        for (InsightsInventoryItem insightsInventoryItem: this.inventoryItems) {
            coresOfEAP += insightsInventoryItem.countCoresOfEAP();
            coresOfJWS += insightsInventoryItem.countCoresOfJWS();
            socketsOfRHV += insightsInventoryItem.countSocketsOfRHV();
            systemsWithDirectoryServer += insightsInventoryItem.countNodesOfDirectoryServer();
            systemsWithAnsible  += insightsInventoryItem.countNodesOfAnsibleServer();
            systemsWithHA += insightsInventoryItem.countNodesOfHA();
            InsightsServerKind serverKind = insightsInventoryItem.getServerKind();
            boolean isVirtual = true; // assume virtual until we learn otherwise
            // Only PHYSICAL and PHYSICAL_FOR_SAP clear isVirtual, so VIRTUAL_FOR_SAP, MARKETPLACE
            // and any other kind fall into the virtual version counts below.
            switch (serverKind) {
                case VIRTUAL: virtualRHELSystems++;
                break;
                case PHYSICAL:
                    physicalRHELSystems++;
                    isVirtual = false;
                    break;
                case VIRTUAL_FOR_SAP: virtualRHELSystemForSAP++;
                    break;

                case PHYSICAL_FOR_SAP: physicalRHELSystemForSAP++;
                    isVirtual = false;
                    break;

                case MARKETPLACE: marketplaceRHEL++;
                break;

                default: break;

            }

            String OSVersion = insightsInventoryItem.getOSRelease();

            // Needs at least two characters and reads only the first: "8.4" gives "8" and bumps an
            // rhel8 counter, "8" alone is skipped, and "10.0" yields "1", which matches no bucket.
            if (OSVersion != null && OSVersion.length() > 1) {
                String OSMajorVersion = OSVersion.substring(0, 1);
                // very inefficient way to collect these
                if (isVirtual) {
                if ("5".equals(OSMajorVersion)) {
                    rhel5virtual++;
                }
                if ("6".equals(OSMajorVersion)) {
                    rhel6virtual++;
                }
                if ("7".equals(OSMajorVersion)) {
                    rhel7virtual++;
                }
                if ("8".equals(OSMajorVersion)) {
                    rhel8virtual++;
                }
                if ("9".equals(OSMajorVersion)) {
                    rhel9virtual++;
                }
                }

                if (!isVirtual) {
                    if ("5".equals(OSMajorVersion)) {
                        rhel5physical++;
                    }
                    if ("6".equals(OSMajorVersion)) {
                        rhel6physical++;
                    }
                    if ("7".equals(OSMajorVersion)) {
                        rhel7physical++;
                    }
                    if ("8".equals(OSMajorVersion)) {
                        rhel8physical++;
                    }
                    if ("9".equals(OSMajorVersion)) {
                        rhel9physical++;
                    }
                }
            }
        }
        // Arguments are positional, so this order, with JWS cores before EAP cores, must match the
        // parameter order of the InsightsSummary constructor.
        return new InsightsSummary(
            virtualRHELSystems,
            physicalRHELSystems,
            virtualRHELSystemForSAP,
            physicalRHELSystemForSAP,
            marketplaceRHEL,

            coresOfJWS,
            coresOfEAP,
            socketsOfRHV,
            systemsWithHA,
            systemsWithAnsible,
            systemsWithDirectoryServer,
            rhel5virtual,
            rhel6virtual,
            rhel7virtual,
            rhel8virtual,
            rhel9virtual,
            rhel5physical,
            rhel6physical,
            rhel7physical,
            rhel8physical,
            rhel9physical);
    }

    /**
     * Gives the same JWS total that getSummary computes, without building the rest of the summary.
     */
    public int getCoresOfJWS() {
        int coresOfJWS = 0;
        for (InsightsInventoryItem insightsInventoryItem: this.inventoryItems) {
            coresOfJWS += insightsInventoryItem.countCoresOfJWS();
        }
        return coresOfJWS;
    }

    public void writeInventory(final PrintWriter writer) {
       // The header is printed once before any rows; each item then writes its own row through the
       // same writer.
       writer.println ("fqdn, os, insights,  Cores of EAP, Cores of JWS, Sockets of RHV, Directory Server, Ansible, HA, IP Addresses, Infrastructure Type");
       for (InsightsInventoryItem insightsInventoryItem: this.inventoryItems) {
           insightsInventoryItem.writeInventory(writer);
       }
    }
}
