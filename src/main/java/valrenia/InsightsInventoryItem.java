/*
 * Turns one host's inventory summary and its system profile JSON into a record of hardware counts,
 * detected software and a server kind, and writes that record as one comma-separated line. The
 * constructor copies each profile field that is present and not null, then runs
 * calculateSystemKind before calculateInstallations, because the second can move the kind to a SAP
 * variant. Detection scans the package, service and product-id lists the constructor filled. The
 * count methods then turn the resulting flags into per-host figures, with RHV taking precedence
 * over EAP and both over JWS.
 */
package valrenia;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class InsightsInventoryItem {
	/**
	 * The 1 defaults stand whenever the profile leaves a field null or absent, so a host with no
	 * hardware data still counts as one core on one socket.
	 */
	private int coresPerSocket=1;
	private int cpus = 1;
	private String fqdn ="withheld";
	private String infrastructureType = "";
	private String ipaddresses = "";
	private boolean isSapSystem = false;
	/**
	 * These lists start empty so the find methods can scan them even when the profile lacks the
	 * key. The constructor replaces the other lists wholesale but only appends to
	 * installedProducts.
	 */
	private List<String> installedPackages = new ArrayList<String>();	
	private List<String> installedProducts = new ArrayList<String>();	
	private List<String> installedServices = new ArrayList<String>();	
	private List<String> enabledServices = new ArrayList<String>();	
	private List<String> runningProcesses = new ArrayList<String>();

	private String OS ="";
	private String osRelease = "";
	private int sockets = 1;
	private String systemPurposeRole = "";
	private String systemPurposeUsage = "";
	private String systemPurposeSLA = "";
	/**
	 * VIRTUAL is only a starting value: the constructor always recomputes it through
	 * calculateSystemKind and then possibly calculateInstallations.
	 */
	private InsightsServerKind serverKind=InsightsServerKind.VIRTUAL;
	private boolean isHAInstalled = false;
	private boolean isRHVInstalled = false;
	private boolean isEAPInstalled = false;
	private boolean isJWSInstalled = false;
	private boolean isDecisionManagerInstalled = false;
	private boolean isDirectoryServerInstalled = false;
	private boolean isAnsibleInstalled = false;
	private boolean isMarketPlaceImage = false;
	private boolean isSAPInstalled = false;
	private boolean isVirtWhoRunning = false;
	private boolean isInsightsInstalled = false;

	
	/**
	 * systemProfile must not be null. org.json's isNull is true both for a missing key and for a
	 * JSON null, so each guarded field keeps its default in either case. getInt and getString
	 * still throw if a present value has the wrong type.
	 */
	public InsightsInventoryItem(InsightsHostInfo item, JSONObject systemProfile) {
		fqdn = item.getFqdn();
		ipaddresses = item.getIpaddressesAsString();
		
		if(!systemProfile.isNull("cores_per_socket")) {
			coresPerSocket = systemProfile.getInt("cores_per_socket");
		}
		
		if(!systemProfile.isNull("number_of_cpus")) {
			cpus = systemProfile.getInt("number_of_cpus");
		}
		
		if(!systemProfile.isNull("number_of_sockets")) {
			sockets = systemProfile.getInt("number_of_sockets");
		}
		
		if(!systemProfile.isNull("infrastructure_type")) {
			 infrastructureType = systemProfile.getString("infrastructure_type");
		}

		if(!systemProfile.isNull("insights_client_version")) {
			 isInsightsInstalled = true;
		}

		
		// optBoolean yields false when the key is missing or not boolean-like, so an absent flag
		// means not SAP and not marketplace.
		isSapSystem = systemProfile.optBoolean("sap_system");
		
		isMarketPlaceImage = systemProfile.optBoolean("is_marketplace");
		
		// OS is set only when both keys are present. It joins the name and release with a space,
		// so name "Linux" and release "8.6" give "Linux 8.6", while osRelease keeps "8.6" alone.
		if(!systemProfile.isNull("operating_system") && !systemProfile.isNull("os_release")) {
			OS = systemProfile.getJSONObject("operating_system").getString("name") + " " + systemProfile.getString("os_release");
			osRelease = systemProfile.getString("os_release");
		}
		
		if(!systemProfile.isNull("installed_packages")) {
			// toList turns the JSON array into plain Java objects, and the String cast fails with
			// ClassCastException if an element is a number or object.
			List<Object> installedPackagesObjectList = systemProfile.getJSONArray("installed_packages").toList();
			installedPackages = installedPackagesObjectList.stream().map(String.class::cast).collect(Collectors.toList());
		}
		
		if(!systemProfile.isNull("installed_services")) {
			List<Object> installedServicesObjectList = systemProfile.getJSONArray("installed_services").toList();
			installedServices = installedServicesObjectList.stream().map(String.class::cast).collect(Collectors.toList());
		}				
		
		if(!systemProfile.isNull("enabled_services")) {
			List<Object> enabledServicesObjectList = systemProfile.getJSONArray("enabled_services").toList();
			enabledServices = enabledServicesObjectList.stream().map(String.class::cast).collect(Collectors.toList());
		}		

		if(!systemProfile.isNull("running_processes")) {
			List<Object> runningProcessesObjectList = systemProfile.getJSONArray("running_processes").toList();
			runningProcesses = runningProcessesObjectList.stream().map(String.class::cast).collect(Collectors.toList());
		}		

		if(!systemProfile.isNull("installed_products")) {
			List<Object> installedProductsObjectList = systemProfile.getJSONArray("installed_products").toList();
			
			// toList turns each product object into a HashMap, which is why the unchecked cast
			// works. Only the id value is kept, after passing through productLookup.
			for(Iterator<Object> productsIterator = installedProductsObjectList.iterator();productsIterator.hasNext();) {
				@SuppressWarnings("unchecked")
				HashMap<String,String>productObject = (HashMap<String, String>) productsIterator.next();
				
				String productId = productObject.get("id");
				

				installedProducts.add(productLookup(productId));
			}
		}

		// A null system_purpose leaves all three empty, and so does a missing role, usage or sla.
		if(!systemProfile.isNull("system_purpose")) {
			systemPurposeRole = systemProfile.getJSONObject("system_purpose").optString("role");
			systemPurposeUsage = systemProfile.getJSONObject("system_purpose").optString("usage");
			systemPurposeSLA = systemProfile.getJSONObject("system_purpose").optString("sla");		
		}
		
		// calculateSystemKind must run first. calculateInstallations only upgrades PHYSICAL or
		// VIRTUAL kinds and would otherwise see the VIRTUAL default.
		calculateSystemKind();

		calculateInstallations();
	}
	/**
	 * Marketplace wins over everything. Otherwise only an exact, case-sensitive "physical" counts
	 * as physical, so an empty or unknown infrastructure type falls to the virtual branch, and
	 * sap_system chooses the SAP variant in either branch.
	 */
	private void calculateSystemKind() {
		if(isMarketPlaceImage) {
			serverKind = InsightsServerKind.MARKETPLACE;
		} else {
			if("physical".equals(infrastructureType)) {
				if(isSapSystem) {
					serverKind = InsightsServerKind.PHYSICAL_FOR_SAP;					
				} else {
					serverKind = InsightsServerKind.PHYSICAL;
				}
			} else {
				if(isSapSystem) {
					serverKind = InsightsServerKind.VIRTUAL_FOR_SAP;					
				} else {
					serverKind = InsightsServerKind.VIRTUAL;
				}
			}
		}
		
	}
	public String getFqdn() {
		return fqdn;
	}
	
	public String getIpaddresses() {
		return ipaddresses;
	}
	
	/**
	 * Order matters: findIfAnsibleIsInstalled reads isRHVInstalled and isSAPInstalled, so both
	 * must be set before it runs. A SAP package upgrades only plain PHYSICAL or VIRTUAL;
	 * MARKETPLACE and the SAP kinds stay as they are.
	 */
	private void calculateInstallations() {
		isJWSInstalled = findIfJWSInstalled();
		isEAPInstalled = findIfEAPIsInstalled();
		isRHVInstalled = findIfRHVInstalled();
		isHAInstalled = findIfHAInstalled();
		isDecisionManagerInstalled = findIfDecisionManagerInstalled();
		isDirectoryServerInstalled = findIfDirectoryServerInstalled();
		isSAPInstalled = findIfSAPIsInstalled();
		
		if(isSAPInstalled) {
			if(serverKind == InsightsServerKind.PHYSICAL) {
				serverKind = InsightsServerKind.PHYSICAL_FOR_SAP;
			} else if(serverKind == InsightsServerKind.VIRTUAL) {
				serverKind = InsightsServerKind.VIRTUAL_FOR_SAP;
			}
		}
		
		isAnsibleInstalled = findIfAnsibleIsInstalled();
		
		isVirtWhoRunning = findIfVirtWhoIsRunning(); 
	}
	
	/**
	 * Any enabled service whose name contains "virt-who" sets the flag. Null names are skipped,
	 * and the loop scans the whole list rather than stopping at the first match.
	 */
	private boolean findIfVirtWhoIsRunning() {
		boolean foundVirtWhoRunning = false;
		
		for(Iterator<String> serviceIterator = enabledServices.iterator();serviceIterator.hasNext();) {
			String serviceName = serviceIterator.next();
			
			if(serviceName != null) {
				if(serviceName.contains("virt-who")) {
					foundVirtWhoRunning = true;
				}
			}
		}
		
		return foundVirtWhoRunning;
	}
	
	/**
	 * Three sources are checked and any single match sets the flag: a package name starting with
	 * "jws", a service name containing "jws", or one of three product ids.
	 */
	private boolean findIfJWSInstalled() {
		boolean isJWSInstalled = false;
		
		for(Iterator<String> productIterator = installedPackages.iterator();productIterator.hasNext();) {
			String packageName = productIterator.next();
			
			if(packageName.startsWith("jws")) {
				isJWSInstalled = true;
			}
		}		

		for(Iterator<String> serviceIterator = installedServices.iterator();serviceIterator.hasNext();) {
			String serviceName = serviceIterator.next();
			
			if(serviceName != null && serviceName.indexOf("jws") >=0 ) {
				isJWSInstalled = true;
			}
		}		

		
		for(Iterator<String> productsIterator = installedProducts.iterator();productsIterator.hasNext();) {
			String productId = productsIterator.next();
			
			if(productId.equals("152") ||
					productId.equals("184") ||
					productId.equals("185")) {
				isJWSInstalled = true;
			}
		}
		
		
		return isJWSInstalled;
	}
	
	/**
	 * Only package names are checked here, by prefix; services and product ids play no part in SAP
	 * detection.
	 */
	private boolean findIfSAPIsInstalled() {
		boolean isSAPInstalled = false;
		
		for(Iterator<String> productIterator = installedPackages.iterator();productIterator.hasNext();) {
			String packageName = productIterator.next();
			
			if(packageName.startsWith("rhel-system-roles-sap")) {
				isSAPInstalled = true;
			}
		}		
		return isSAPInstalled;
	}
	
	
	/**
	 * RHV counts if a package name starts with "rhv" or the host carries one of three product ids.
	 */
	private boolean findIfRHVInstalled() {
		boolean isRHVInstalled = false;
		
		for(Iterator<String> productIterator = installedPackages.iterator();productIterator.hasNext();) {
			String packageName = productIterator.next();
			
			if(packageName.startsWith("rhv")) {
				isRHVInstalled = true;
			}
		}		
		
		for(Iterator<String> productsIterator = installedProducts.iterator();productsIterator.hasNext();) {
			String productId = productsIterator.next();
			
			if( (productId.equals("150")) ||
					(productId.equals("328")) ||
					(productId.equals("415"))
				) {
				isRHVInstalled = true;
			}
		}
		
		return isRHVInstalled;
	}
	
	/**
	 * Either a package name starting with "389-ds" or the single product id "200" marks a
	 * directory server.
	 */
	private boolean findIfDirectoryServerInstalled() {
		boolean isDirectoryServerInstalled = false;
		
		for(Iterator<String> productIterator = installedPackages.iterator();productIterator.hasNext();) {
			String packageName = productIterator.next();
			
			if(packageName.startsWith("389-ds")) {
				isDirectoryServerInstalled = true;
			}
		}		
		
		for(Iterator<String> productsIterator = installedProducts.iterator();productsIterator.hasNext();) {
			String productId = productsIterator.next();
			
			if(productId.equals("200")) {
				isDirectoryServerInstalled = true;
			}
		}
		
		return isDirectoryServerInstalled;
	}


	
	/**
	 * Packages match by prefix, so with "pcs-" a package named "pcsc-lite" does not count.
	 * Services match "pcsd" anywhere in the name.
	 */
	private boolean findIfHAInstalled() {
		boolean isHAInstalled = false;
		
		for(Iterator<String> productIterator = installedPackages.iterator();productIterator.hasNext();) {
			String packageName = productIterator.next();
			
			if((packageName.startsWith("rgmanager") || packageName.startsWith("pcs-") || packageName.startsWith("pacemaker"))) {
				isHAInstalled = true;
			}
		}		
		for(Iterator<String> serviceIterator = installedServices.iterator();serviceIterator.hasNext();) {
			String serviceName = serviceIterator.next();
			
			if(serviceName != null && serviceName.indexOf("pcsd")>=0) {
				isHAInstalled = true;
			}
		}		
		
		for(Iterator<String> productsIterator = installedProducts.iterator();productsIterator.hasNext();) {
			String productId = productsIterator.next();
			
			if(productId.equals("159") ||
					productId.equals("83") ||
					productId.equals("84")) {
				isHAInstalled = true;
			}
		}
		return isHAInstalled;
	}

	private boolean findIfDecisionManagerInstalled() {
		return false;
	}
	/**
	 * Services match on either "eap" or "jboss" anywhere in the name, which is broader than the
	 * package test, where "eap" must be a prefix.
	 */
	private boolean findIfEAPIsInstalled() {
		boolean isEAPInstalled = false;
		
		for(Iterator<String> productIterator = installedPackages.iterator();productIterator.hasNext();) {
			String packageName = productIterator.next();
			
			if(packageName.startsWith("eap")) {
				isEAPInstalled = true;
			}
		}	
		
		for(Iterator<String> serviceIterator = installedServices.iterator();serviceIterator.hasNext();) {
			String serviceName = serviceIterator.next();
			
			if(serviceName != null && (serviceName.indexOf("eap")>=0 || serviceName.indexOf("jboss")>=0)) {
				isEAPInstalled = true;
			}
		}		
		
		for(Iterator<String> productsIterator = installedProducts.iterator();productsIterator.hasNext();) {
			String productId = productsIterator.next();
			
			if(productId.equals("151") ||
					productId.equals("183")) {
				isEAPInstalled = true;
			}
		}
		return isEAPInstalled;
	}

	
	/**
	 * Only product ids are consulted for Ansible, not packages or services.
	 */
	private boolean findIfAnsibleIsInstalled() {
		boolean isAnsibleInstalled = false;
		
		// Ansible is only counted on hosts without RHV or SAP
		if(!isRHVInstalled && !isSAPInstalled) {
			for(Iterator<String> productsIterator = installedProducts.iterator();productsIterator.hasNext();) {
				String productId = productsIterator.next();
				
				if(productId.equals("408") ||
						productId.equals("480")) {
					isAnsibleInstalled = true;
				}
			}
		}
		return isAnsibleInstalled;
	}
	
	private String productLookup(String productId) {
		// Returns the product id unchanged
		return productId;
	}
	
	/**
	 * Cores come from coresPerSocket times sockets, not from cpus. For example, 4 cores per socket
	 * on 2 sockets gives 8, or 0 when EAP or RHV is also found.
	 */
	public int countCoresOfJWS() {
		int coresOfJWS = 0;
		
		// EAP and RHV override JWS
		if(isJWSInstalled && !isEAPInstalled && !isRHVInstalled) {
			coresOfJWS = coresPerSocket * sockets;
		}
		
		return coresOfJWS;
	}


	/**
	 * Uses the same cores-per-socket times sockets product as JWS, so 4 by 2 gives 8 unless RHV is
	 * found.
	 */
	public int countCoresOfEAP() {
		int coresOfEAP = 0;
		
		// RHV overrides EAP
		if(isEAPInstalled && !isRHVInstalled) {
			coresOfEAP = coresPerSocket * sockets;
		}
		
		return coresOfEAP;
	}
	
	/**
	 * RHV is counted in sockets, not cores, so a two-socket RHV host returns 2.
	 */
	public int countSocketsOfRHV() {
		int socketsOfRHV = 0;
		if(isRHVInstalled) {
			socketsOfRHV = sockets;
		}
		
		return socketsOfRHV;
	}
	
	/**
	 * The node counts return 0 or 1 per host, so summing them over all hosts gives the number of
	 * hosts with that software.
	 */
	public int countNodesOfDirectoryServer() {
		int nodesOfDS = 0;
		if(isDirectoryServerInstalled) {
			nodesOfDS = 1;
		}
		
		return nodesOfDS;
	}	
	
	public int countNodesOfAnsibleServer() {
		int nodesOfAnsible = 0;
		if(isAnsibleInstalled) {
			nodesOfAnsible = 1;
		}
		
		return nodesOfAnsible;
	}	
	
	public int countNodesWithVirtWhoRunning() {
		int nodesWithVirtWhoRunning = 0; 
		
		if(isVirtWhoRunning) {
			nodesWithVirtWhoRunning = 1;
		}
		
		return nodesWithVirtWhoRunning; 
	}
	
	public int countNodesOfHA() {
		int nodesOfHA = 0;
		if(isHAInstalled) {
			nodesOfHA = 1;
		}
		
		return nodesOfHA;
	}
	
	public InsightsServerKind getServerKind() {
		return serverKind;
	}
	
	/**
	 * The columns are fqdn, OS, the client flag, EAP cores, JWS cores, RHV sockets, directory
	 * server, Ansible, HA, addresses and infrastructure type. Values are not quoted or escaped,
	 * and the virt-who count is not written.
	 */
	public void writeInventory(PrintWriter writer) {
		writer.println(fqdn + "," +
						OS + "," +
						isInsightsInstalled + "," +
						countCoresOfEAP() + "," +
						countCoresOfJWS() + "," +
						countSocketsOfRHV() + "," +
						countNodesOfDirectoryServer() + "," +
						countNodesOfAnsibleServer() + "," +
						countNodesOfHA() + "," +
						ipaddresses + "," +
						infrastructureType);
	}
	public String getOSRelease() {
		return osRelease;
	}
}
