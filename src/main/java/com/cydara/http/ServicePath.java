/*
 * Keeps one shared registry that maps numeric service kinds to lists of base URLs. The private
 * constructor fills kinds 1 through 7. Kind 0 is filled either by setCloud_links_Service or, while
 * still empty, by getPaths with four defaults. getInstance creates the registry on first use, and
 * getPaths hands back the stored lists themselves.
 */
package com.cydara.http;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServicePath {
    /**
     * Each constant equals the allPath key its list is stored under; for example,
     * getPaths(APP_UPDATE) reads key 5.
     */
    public static final int CLOUD_LINKS_SERVICE = 0;         //请求各种序号云服务网站地址
    public static final int DOORBELL_LINKS_SERVICE = 1;      //请求各种序号本服务器地址
    public static final int IMAGE_LINKS_SERVICE = 2;        //请求各种文件序号地址
    public static final int DEVICE_LOCATION_SERVICE = 3;   //请求各种设备位置信息序号地址
    public static final int DEVICE_VERSION_UPDATE_INFO = 4; //查询设备版本更新信息
    public static final int APP_UPDATE = 5;                 //请求app版本序号地址
    public static final int ADDEDVALUE_SERVICE = 6;         //定义请求各种Vas服务的地址的序号
    public static final int TEST_PAHT = 7;

    public static final String WX_BASEURL = "https://api.weixin.qq.com/";
    /**
     * This field is not final, and it is copied into the kind-6 list only once, when the
     * constructor runs. Changing it afterwards leaves getVasService unchanged; setVasSrvice is
     * what replaces that entry.
     */
    public static String VAS_BASEPATH  = "https://vasapi.service-one.example:10443/";








    private static ServicePath path = null;
    private Map<Integer, List<String>> allPath = new HashMap<>();
    private List<String> cloud_links_Service = new ArrayList<>();
    private List<String> doorbell_links_Service = new ArrayList<>();
    private List<String> image_links_Service = new ArrayList<>();
    private List<String> device_location_service = new ArrayList<>();
    private List<String> device_version_update_info = new ArrayList<>();
    private List<String> app_update = new ArrayList<>();
    private List<String> tests = new ArrayList<>();
    private List<String> addedvalue_service_list = new ArrayList<>();

    private ServicePath() {//初始化各种服务器地址
        doorbell_links_Service.add("http://api.service-three.example/");
        allPath.put(1, doorbell_links_Service);

        image_links_Service.add("http://res.service-three.example/");
        allPath.put(2, image_links_Service);

        device_location_service.add("http://collect.service-two.example/");
        allPath.put(3, device_location_service);

        device_version_update_info.add("https://upg1.service-one.example/");
        allPath.put(4, device_version_update_info);

        app_update.add("https://upg1.service-one.example/");
        allPath.put(5, app_update);

        addedvalue_service_list.add(VAS_BASEPATH);
        allPath.put(6,addedvalue_service_list);

        tests.add("http://203.0.113.10:8091/");
        allPath.put(7,tests);


    }
    public static ServicePath  getInstance() {
        if(path == null)  {
            path = new ServicePath();
        }
        return  path;
    }

    /**
     * Empties the current list before storing the caller's list by reference. A list obtained
     * earlier from getPaths(0) therefore becomes empty, and later changes to the argument show
     * through key 0.
     */
    public void setCloud_links_Service(List<String> cloud_links_Service) {
        if(this.cloud_links_Service !=null&& this.cloud_links_Service.size()>0)
        {
            this.cloud_links_Service.clear();
        }
        this.cloud_links_Service = cloud_links_Service;
        allPath.put(0 , cloud_links_Service );
    }

    /**
     * Unlike setCloud_links_Service, this copies the entries into the existing list, so earlier
     * references see the new URLs. An empty argument leaves the list empty, and list.get(0) then
     * throws IndexOutOfBoundsException.
     */
    public void setVasSrvice(List<String> list) {
        if(addedvalue_service_list !=null&&addedvalue_service_list.size()>0)
        {
            addedvalue_service_list.clear();
        }
        addedvalue_service_list.addAll(list);
        allPath.put(6,addedvalue_service_list);
        Log.e("ServicePath", "setVasSrvice = "+list.get(0));
    }

    public String getVasService() {
        return  allPath.get(6).get(0);

    }

    /**
     * Fills kind 0 with four defaults whenever that list is empty, whichever serviceType is
     * requested. It then returns the live list for serviceType, or null for an unregistered kind
     * such as 8.
     */
    public List<String> getPaths(int serviceType){
        if(cloud_links_Service == null || cloud_links_Service.size() == 0) {//如果之前没有请求到服务器地址
            cloud_links_Service.add("https://api1.service-one.example/");
            cloud_links_Service.add("https://api2.service-one.example/");
            cloud_links_Service.add("https://api3.service-two.example/");
            cloud_links_Service.add("https://api4.service-two.example/");
            allPath.put(0, cloud_links_Service);
        }
        return allPath.get(serviceType);
    }
}
