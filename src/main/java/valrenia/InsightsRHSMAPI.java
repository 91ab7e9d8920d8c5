/*
 * Downloads an account's host inventory. getInventoryDetails trades the given API key for an
 * access token, then getInventory pages through the host list and splits hosts into fresh and
 * stale using InsightsHostInfo.isFresh. It fetches system profiles for fresh hosts only, in
 * batches. Each profile is paired with its summary and handed to the InsightsInventory singleton,
 * so results accumulate there instead of being returned.
 */
package valrenia;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class InsightsRHSMAPI {
	
	private String token = "";
	// Scheme and host of the token service and of the inventory API, replaced by the
	// insights.sso.url and insights.api.url system properties to point the report at another server.
	private String ssoUrl = System.getProperty("insights.sso.url", "https://sso.redhat.com");
	private String apiUrl = System.getProperty("insights.api.url", "https://console.redhat.com");
	/**
	 * Created on the first getInstance call and reused afterwards, so every caller shares the same
	 * URLs and stored key.
	 */
	private static InsightsRHSMAPI instance = null;
	
	public static InsightsRHSMAPI getInstance() {
			if(instance == null) {
				instance = new InsightsRHSMAPI(); 
			}
			
			return instance;
		}
	
	/**
	 * The API key is stored in token and sent as the refresh token. If the token service's reply
	 * lacks access_token, for example because it rejected the key, getString throws before any
	 * inventory request is made.
	 */
	public void getInventoryDetails(String insightAPIKey) throws Exception, IOException, InterruptedException {
		token = insightAPIKey;    
		
		HttpClient client = HttpClient.newHttpClient();
		
        JSONObject requestTokenResponse = getAccessToken(client);
		
		String accessToken = requestTokenResponse.getString("access_token");
		
		getInventory(client, accessToken);
	}	
	
	/**
	 * All ids in the batch go into one path segment, so each batch costs one request. A returned
	 * id missing from the map gets an empty InsightsHostInfo rather than being dropped.
	 */
	private void getInventoryItems(HttpClient client, String token, Map<String,InsightsHostInfo> idList) throws IOException, InterruptedException {
		String ids = getIdListAsString(idList.keySet());

		HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(apiUrl + "/api/inventory/v1/hosts/" + ids + "/system_profile"))
                .headers("Content-Type", "application/json")
                .headers("Authorization", "Bearer " + token)
                .GET()
                .build();	
		
		HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
		
        JSONObject requestInventoryResponse = new JSONObject(response.body());
		JSONArray results = requestInventoryResponse.getJSONArray("results");
		results.forEach(detailItem -> {
				JSONObject inventoryJSONObject = (JSONObject) detailItem;
				
				JSONObject systemProfile = inventoryJSONObject.getJSONObject("system_profile");
				
				String id = inventoryJSONObject.getString("id");
				
				InsightsHostInfo summaryItem = new InsightsHostInfo();
								
				if(idList.containsKey(id)) {
					summaryItem = idList.get(id);
				} 
				
				InsightsInventory.getInstance().addInventoryItem(summaryItem, systemProfile);
				});
		}
	
	/**
	 * Joins the ids with commas, so {a, b, c} gives "a,b,c" and an empty set gives "". The order
	 * follows the set's iteration order.
	 */
	private String getIdListAsString(Set<String> idList) {
		boolean isFirst = true;
		String ids = "";
		for(Iterator<String> idIterator = idList.iterator();idIterator.hasNext();) {
			String id = idIterator.next();
			
			if(isFirst) {
				isFirst = false;
			} else {
				ids +=",";
			}
			
			ids += id;
		}
		
		return ids;
	}

	/**
	 * Phase one pages the host list into fresh and stale maps keyed by id. Phase two sends the
	 * fresh hosts for profile details in batches of perPage.
	 */
	private void getInventory(HttpClient client, String token) throws IOException, InterruptedException {
        int page = 1;
        int perPage = 50;
        boolean more = true;
      
        Map<String,InsightsHostInfo> idList = new HashMap<String,InsightsHostInfo>();
		Map<String,InsightsHostInfo> staleList = new HashMap<String,InsightsHostInfo>();

        System.out.println("Downloading Inventory Overviews");
        
		while(more) {
			HttpRequest request = HttpRequest.newBuilder()
	                .uri(URI.create(apiUrl + "/api/inventory/v1/hosts?page=" + page + "&per_page=" + perPage))
	                .headers("Content-Type", "application/json")
	                .headers("Authorization", "Bearer " + token)
	                .GET()
	                .build();
			
			HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
			
			// A 404 ends paging without an error, as for a page past the last one.
			if(response.statusCode() == 404) {
				more = false;
				continue;
			}
			
	        // The body is parsed after the status check, since a 404 body need not be JSON.
	        JSONObject requestInventoryResponse = new JSONObject(response.body());

			// A page shorter than perPage is taken as the last. With 120 hosts, pages 1 and 2
			// return 50 each and page 3 returns 20, which stops the loop. With exactly 100 hosts,
			// a third request is needed and ends on a count of 0 or a 404.
			if(requestInventoryResponse.getInt("count") < perPage) {
				more = false;
			} else {
				page++;	
			}
			
			JSONArray inventoryList = requestInventoryResponse.getJSONArray("results");
			
			inventoryList.forEach(inventoryItem -> {
				JSONObject inventoryJSONObject = (JSONObject) inventoryItem;
				String id = inventoryJSONObject.getString("id");
				
				InsightsHostInfo item = new InsightsHostInfo(inventoryJSONObject);
				
				// Stale hosts are only counted in the summary output and never get profile
				// details.
				if(item.isFresh()) {
					idList.put(id, item);
				} else {
					staleList.put(id, item);
				}
			});
			
			
		}

        System.out.println("Downloaded Fresh Inventory Overviews: " + idList.size());
        System.out.println("Stale Systems: " + staleList.size());
        
        Map<String,InsightsHostInfo> idPage = new HashMap<String,InsightsHostInfo>();
        int pageCount = 0;
        int totalDetails = 0;
        // Entries are gathered until the batch holds perPage ids, then sent. Progress prints only
        // at batch boundaries that are multiples of 100, so with batches of 50 it prints at 100,
        // 200 and so on.
        for(Map.Entry<String,InsightsHostInfo> entry : idList.entrySet()) {
        	idPage.put(entry.getKey(), entry.getValue());
        	pageCount++;
        	totalDetails++;
        	if(pageCount==perPage) {
				if (totalDetails % 100 == 0) {
					System.out.println("Processed inventory Overviews: " + totalDetails);
				}
				getInventoryItems(client, token, idPage);
				pageCount=0;
				idPage = new HashMap<String,InsightsHostInfo>();
        	}
        }
        
        // Sends the last partial batch, so 120 fresh hosts go out as 50, 50 and 20.
        if(pageCount > 0) {
			getInventoryItems(client, token, idPage);
        }
	}

	/**
	 * Sends a refresh-token grant as a form body to the token endpoint. The reply is parsed as
	 * JSON whatever its status code.
	 */
	private JSONObject getAccessToken(HttpClient client) throws IOException, InterruptedException {
    	HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(ssoUrl + "/auth/realms/redhat-external/protocol/openid-connect/token"))
                .headers("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                .POST(HttpRequest.BodyPublishers.ofString("&grant_type=refresh_token&client_id=rhsm-api&refresh_token=" +token))
                .build();

        HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());

        return new JSONObject(response.body());
	}
	
}
