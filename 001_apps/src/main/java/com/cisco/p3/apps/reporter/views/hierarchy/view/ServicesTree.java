/*
 * Holds, per group id, a lookup from service name to parent service and from service name to an
 * index, rebuilt in full by init from a nested map. Before init, or for a group without index
 * data, getServiceParent and getServiceIdx give null and 0; getTree returns one shared instance,
 * so every caller sees the last init.
 */
package com.cisco.p3.apps.reporter.views.hierarchy.view;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class ServicesTree {
	private static final ServicesTree INSTANCE = new ServicesTree();		
	private static final int GLB_COUNTER_IDX= 11;
	private static final int SERVICES_COUNTER_IDX = 17;
	/**
	 * Group id to (service to parent); a null parent marks a service without a parent and looks
	 * the same as an absent service to getServiceParent.
	 */
	private HashMap<String, HashMap<String,String>> myServices = new HashMap<String,HashMap<String,String>>();
	private HashMap<String, HashMap<String,Integer>> myServicesIdxs = new HashMap<String,HashMap<String,Integer>>();
	
	private ServicesTree(){}
	public static ServicesTree getTree(){
		return INSTANCE;
	}
	public String getServiceParent(String group,String service){
		if(myServices.containsKey(group)){
			return myServices.get(group).get(service);
		}else
			return null;
	}
	
	public int getServiceIdx(String groupId, String service) {
		if(myServicesIdxs.containsKey(groupId)){
			if(myServicesIdxs.get(groupId).get(service) == null)
			    return 0;
			else{
				Integer idx = myServicesIdxs.get(groupId).get(service);
				return idx != null ? idx.intValue() : 0;
			}
		}else
			return 0;
	}
	@SuppressWarnings("unchecked")
	public void init(Map map){
		myServices.clear();
		myServicesIdxs.clear();

		Set<String> groups = map.keySet();
		Iterator<String> iter = groups.iterator();
		String groupId = null;
		while (iter.hasNext()) {
			groupId = iter.next();
			Map<String,Map> group = (Map<String,Map>) map.get(groupId);
			// Each group map is looked up by the integer keys 17 and 11; a group lacking the
			// key-11 map is skipped entirely.
			Map services = group.get(SERVICES_COUNTER_IDX);
			Map globalServices = group.get(GLB_COUNTER_IDX);
			// Only key-11 entries: every service gets a null parent and no index map is stored, so
			// getServiceIdx yields 0 for this group.
			if((services==null)&&(globalServices!=null)){
				HashMap<String, String> map2 = new HashMap<String, String>();
				Set<String> keys = globalServices.keySet();
				Iterator<String> iter2 = keys.iterator();
				String key = null;
				while(iter2.hasNext()){
					key = iter2.next();
					map2.put(key, null);
				}
				myServices.put(groupId, map2);
				
			}else if((services!=null)&&(globalServices!=null)){
				HashMap<String, String> servicesParents = new HashMap<String, String>();
				HashMap<String, Integer> servicesIds = new HashMap<String, Integer>();
				Iterator<String> iterServices = services.keySet().iterator();
				while(iterServices.hasNext()){
					String next = iterServices.next();
					// Keys look like "svcA_!_grp1" with value 5: the parent becomes grp1, and both
					// svcA and svcA* map to 5.
					String service = next.split("_!_")[0];
					String parent = next.split("_!_")[1];
					if(parent.contains("null")){
						parent = null;
					}
					servicesParents.put(service, parent);
					servicesIds.put(service,(Integer)services.get(next));
					servicesIds.put(service+"*",(Integer)services.get(next));
				}
				myServices.put(groupId, servicesParents);
				myServicesIdxs.put(groupId, servicesIds);
			}
		}
	
	}
}
