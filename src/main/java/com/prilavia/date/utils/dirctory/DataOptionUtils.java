/*
 * Static helpers that turn server or cached JSON into the app-wide data held by
 * PrilaviaDateApplication, and move that data between memory, the local database, private files
 * and bundled raw resources. Two dictionaries come first. The config directory holds coded option
 * lists plus birthday and height ranges, and the city directory holds provinces with their cities.
 * Each is parsed from JSON, a cached file or a raw file, and is saved to or rebuilt from CONFIG_DB
 * and CITY_DB rows. A user profile is then parsed field by field into the shared User_Info_Result,
 * with each code's label looked up in those dictionaries, so the dictionaries must be loaded
 * before the profile. Several steps run on the ThreadUtils pool, so some labels and saves land
 * after the calling method has returned.
 */
package com.prilavia.date.utils.dirctory;

import android.content.Context;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.AppConfig;
import com.prilavia.date.been.city.Date_City;
import com.prilavia.date.been.city.Date_CityDrictory;
import com.prilavia.date.been.city.Date_provience;
import com.prilavia.date.been.common.BaseEntity;
import com.prilavia.date.been.common.EMChatUserEntity;
import com.prilavia.date.been.common.Json_City;
import com.prilavia.date.been.common.Json_Config;
import com.prilavia.date.been.common.MatchEntity;
import com.prilavia.date.been.common.OtherEntity;
import com.prilavia.date.been.ServiceAccount;
import com.prilavia.date.been.admire.AdmirePhotoEntity;
import com.prilavia.date.been.priority.PriorityUser;
import com.prilavia.date.been.user.PhotoInfoEntity;
import com.prilavia.date.been.user.UserValueBase;
import com.prilavia.date.been.user.User_Birthday;
import com.prilavia.date.been.user.User_Height;
import com.prilavia.date.been.user.User_Info_Result;
import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.storage.PrilaviaDateDataHelper;
import com.prilavia.date.storage.CITY_DB;
import com.prilavia.date.storage.CONFIG_DB;
import com.prilavia.date.storage.Users_DB;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.ThreadUtils;
import com.prilavia.date.utils.Utils;
import com.prilavia.date.utils.file.FileService;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *处理数据的工具类
 *
 */
public class DataOptionUtils {



    /**
     * Reads a comma-separated string of integer codes under key and appends one MatchEntity per
     * code, storing the number through setName. The list is never cleared, so new entries add to
     * whatever it already holds. For example "3,5" adds two entries, with names 3 and 5. A missing
     * key, or a piece parseInt rejects, ends the loop through the catch and keeps the entries
     * added before it: "3,x,5" adds only 3, and "3, 5" also adds only 3 because of the space. The
     * text labels are filled in later by the background task in addUserInfoByJson.
     */
    public static  void ConfigMachInfo(JSONObject jsonObject, String key, List<MatchEntity> list) {
        try {
            String codeList = jsonObject.getString(key);
            // The blank check matters because splitting an empty string yields one empty piece,
            // which parseInt would reject.
            if (!Utils.isNullOrEmpty(codeList)){
               String []  codes = codeList.split(",");
                if (codes.length > 0){
                    for (int i = 0; i < codes.length; i++) {
                        MatchEntity matchEntity = new MatchEntity();
                        matchEntity.setName(Integer.parseInt(codes[i]));
                        list.add( matchEntity);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据城市code查询城市名称
     * @param code 城市的code
     * @return 返回的是城市的名称
     */
    public static String CheckCityNameByCode(Date_CityDrictory date_cityDrictory,int code){
        // The empty default is what comes back from either branch when no directory entry matches
        // the code.
        String result="";
        String stringCode=code+"";
        String trim = stringCode.trim();
        int provinceCode;
        // The digit count of the code picks the level. A code longer than four digits is a city
        // under a province, and one of four digits or fewer is a province itself. For example
        // 110101 has six digits, so only the province whose code is 1101 is searched for a city
        // coded 110101, while 1101 on its own goes to the else branch. Negative codes such as the
        // -1 default become "-1", two characters long, so they take the province branch and find a
        // name only if some province carries that code.
        if (trim.length()>4){
            //地级查询
            int cityCode = Integer.parseInt(trim);
            // The first four digits are taken as the province key, so this lookup relies on every
            // city code starting with its province's four-digit code.
            provinceCode=Integer.parseInt(trim.substring(0,4));
            for (int i = 0; i < date_cityDrictory.getResult().size(); i++) {
                if (date_cityDrictory.getResult().get(i).getCityCode() == provinceCode) {
                    for (int j = 0; j < date_cityDrictory.getResult().get(i).getCities().size(); j++) {
                        // The first matching city returns at once. If the province holds no such
                        // city, the outer loop goes on through the remaining provinces and the
                        // method falls through to return the empty string.
                        if (date_cityDrictory.getResult().get(i).getCities().get(j).getCityCode()==cityCode){
                            return date_cityDrictory.getResult().get(i).getCities().get(j).getName();
                        }
                    }
                }
            }
        }else {
            // The province lookup compares against the int code passed in, and the first match
            // wins.
            for (int i = 0; i < date_cityDrictory.getResult().size(); i++) {
                if (date_cityDrictory.getResult().get(i).getCityCode() == code) {
                    result=date_cityDrictory.getResult().get(i).getName();
                    break;
                }
            }
        }
        return result;
    }

        /*
         * 添加字典的值到list中
         */
        private static void addBaseEntity(JSONObject result,String tag,List<BaseEntity> list) {
            // Each array element must be an object with an int "code" and a string "details".
            // Every element becomes a BaseEntity appended to list, which is not cleared first, so
            // repeated calls on the same list add the same entries again.
            try {
                JSONArray jsonArray = result.getJSONArray(tag);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // An element that is not an object throws ClassCastException. The
                    // JSONException catch below does not take it, so it reaches getUserConfing's
                    // catch and that method returns false.
                    JSONObject jsonObject=(JSONObject) jsonArray.get(i);
                    BaseEntity baseEntity=new BaseEntity(jsonObject.getInt("code"), jsonObject.getString("details"));
                    list.add(baseEntity);
                }
            } catch (JSONException e) {
                // A missing tag or a malformed element ends the loop here. Entries appended before
                // the failure stay in the list, and because the exception does not escape, the
                // caller goes on to the next tag.
                Logger.i("addBaseEntity", "addBaseEntity 出错"+tag);
                Logger.d("error", e.getMessage());
            }
        }


        /**
         * 将集合中的数据值存入到数据库中
         */
        public static void addListEntityToDB(String category,UserValueBase userValueBase,PrilaviaDateDataHelper dbHelper){
            // Writes one category 1 CONFIG_DB row per dictionary entry. Each row carries category
            // as its key name, placeholder min and max strings, and the entry's code and details,
            // and getConfigDirctoryFromDB maps the rows back into lists by matching that key name.
            // Rows are written one at a time, so an exception partway leaves the earlier rows
            // saved. An empty list writes nothing.
            Logger.d("addListEntityToDB", userValueBase.getList().size()+"");
            for (int i = 0; i < userValueBase.getList().size(); i++) {

                // The constructor argument order must match how getConfigDirctoryFromDB reads the
                // row back: null id, category, key name, min, max, code and name.
                dbHelper.saveCONFIG_DB(new CONFIG_DB(null, 1, category, "empty", "empty",
                        userValueBase.getList().get(i).getCode(),
                        userValueBase.getList().get(i).getDetails()));
            }
        }

        /*
         * 添加字典的值到map中
         */
        private static void addRes(JSONObject result,String tag,LinkedHashMap<String, String> res_map) {
            // Copies each code and details pair under tag into res_map, with the code as a string
            // key. A LinkedHashMap keeps the array order; a repeated code overwrites the earlier
            // value but keeps its original position. As in addBaseEntity, a failure stops the
            // loop, keeps the pairs already added and is only logged.
            try {
                JSONArray jsonArray = result.getJSONArray(tag);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject=(JSONObject) jsonArray.get(i);
                    // getString also accepts a numeric code and returns its text form, so map keys
                    // are always strings.
                    res_map.put(jsonObject.getString("code"),jsonObject.getString("details") );
                }
            } catch (JSONException e) {
                Logger.i("getUserConfing", "addRes 出错"+ "tag is" + tag);
                Logger.d("error", e.getMessage());
            }
        }

        /**
         * 使用Json初始化用户信息，json为空时读取缓存数据
         * @param json
         * 用户信息解析说明:使用try catch 尝试着使用Json的值，如果找不到就使用默认值代替
         */
    public static void addUserInfoByJson(String json, Context context) {

        // Set when the JSON came from the database or the file cache, and used later to stop that
        // same text being written back to storage. It is also set when both caches missed and json
        // ended up empty.
        boolean isCacheDataFailure=false;//true 说明json不是传入的数据，不再保存
        // Both shared user objects are replaced before anything else. The previous profile is
        // therefore dropped even when the parsing below fails, and every field starts from a fresh
        // User_Info_Result.
        PrilaviaDateApplication.getInstance().userBean =new ServiceAccount();
        PrilaviaDateApplication.getInstance().setUser_info(new User_Info_Result());
        if (json == null || json.length()==0) {
            String userJsonFromDB="empty";
            // The user id preference uses the string "empty" as its unset value. With no id,
            // neither cache is consulted and json becomes the empty string further down.
            if(DateUserPrefs.getPRILAVIA_DATE_USER_ID().equals("empty")){
                Logger.e("getUserInfo","出错了  缺少用户id");
            }else {
                // The stored id must be a decimal integer at this point, because it is parsed
                // directly.
                int user_id = Integer.parseInt(DateUserPrefs.getPRILAVIA_DATE_USER_ID());
                // The database copy wins, and the file written by saveUserJsonToFile is read only
                // when the database has no non-empty JSON for this id. On a database hit the table
                // is read again to fetch the text.
                if(readUserJsonFromDB(context,user_id).equals("empty")){
                    userJsonFromDB=readUserJsonFromFile(context);
                }else {
                    userJsonFromDB=readUserJsonFromDB(context,user_id);
                }
            }
            // Both readers return "empty" when they find nothing. That sentinel is mapped to the
            // empty string here, so the parse below fails at once and no field is read.
            if (userJsonFromDB.equals("empty")){
                json="";
            }else {
                json=userJsonFromDB;
            }
            isCacheDataFailure=true;

        }

        // Parsing follows one pattern. The "result" object must exist, or the outer catch skips
        // every field. Inside it, each field has its own try, so a missing or mistyped key only
        // swaps in a default: -1 for codes, false for flags, 0 for age, account type and main
        // photo status, and "" for texts. Coded fields are stored as a BaseEntity with an empty
        // label, and the labels are filled in after parsing.
        try {
            JSONObject root = new JSONObject(json);
            JSONObject res = root.getJSONObject("result");
            try {
                // Age and account type catch any Exception, so a JSON null and a non-number both
                // end in 0.
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setAge(res.getInt("age"));
            } catch (Exception e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setAge(0);
            }
            try {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setAccountType(res.getInt("accountType"));
            } catch (Exception e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setAccountType(0);
            }
            try {
                // The JSON key is "isRealname". getBoolean also accepts the strings "true" and
                // "false", not only JSON booleans.
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setRealname(res.getBoolean("isRealname"));
            } catch (Exception e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setRealname(false);
            }
            try {
                // The parsed userId, or -1 when it is missing, is also the key used further down
                // when the JSON is saved to the database.
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setUserId(res.getInt("userId"));
            } catch (JSONException e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setUserId(-1);
            }
            try {
                // Gson maps the chat-account object from its JSON text. When the key is missing
                // the empty catch sets nothing, so the field keeps whatever the fresh
                // User_Info_Result holds.
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setEmchatuser(new Gson().fromJson(res.getJSONObject("emchatuser").toString(), EMChatUserEntity.class));
            } catch (JSONException e) {
            }
            try {
                String nickname = res.getString("nickName");
                if (Utils.isNullOrEmpty(nickname)) PrilaviaDateApplication.getInstance().getUser_info().getResult().setNickName("");
                else PrilaviaDateApplication.getInstance().getUser_info().getResult().setNickName(nickname);
            } catch (JSONException e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setNickName("");
            }
            try {
                // Gender is kept as a bare code here. It gets its label after parsing, and only
                // codes 0 and 1 receive one.
                int gender = res.getInt("gender");
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setGender(new BaseEntity(gender, ""));
            } catch (JSONException e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setGender(new BaseEntity(-1, ""));
            }

            try {
                // A blank birthday, or one equal to the placeholder value compared on the next
                // line, is stored as "". Otherwise only the first ten characters, the date in
                // front of the time, are kept, so a non-blank value must be at least ten
                // characters long.
                String birthday = res.getString("birthday");
                if (!Utils.isNullOrEmpty(birthday)&&!birthday.equals("1900-01-01 00:00:00")) {
                    PrilaviaDateApplication.getInstance().getUser_info().getResult().setBirthday(birthday.substring(0, 10));
                } else
                    PrilaviaDateApplication.getInstance().getUser_info().getResult().setBirthday("");
            } catch (JSONException e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setBirthday("");
            }
            try {
                int height = res.getInt("height");
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setHeight(height);
            } catch (JSONException e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setHeight(-1);
            }
            try {
                int education = res.getInt("education");
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setEducation(new BaseEntity(education, ""));
            } catch (JSONException e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setEducation(new BaseEntity(-1, ""));
            }
            try {
                int income = res.getInt("income");
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setIncome(new BaseEntity(income, ""));
            } catch (JSONException e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setIncome(new BaseEntity(-1, ""));
            }
            try {
                int marriage = res.getInt("marriage");
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setMarriage(new BaseEntity(marriage, ""));
            } catch (JSONException e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setMarriage(new BaseEntity(-1, ""));
            }
            try {
                int weight = res.getInt("weight");
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setWeight(weight);
            } catch (JSONException e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setWeight(-1);
            }
            try {
                int haveChildren = res.getInt("haveChildren");
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setHavechildren(new BaseEntity(haveChildren, ""));
            } catch (JSONException e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setHavechildren(new BaseEntity(-1, ""));
            }
            try {
                int wantChildren = res.getInt("wantChildren");
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setWantchildren(new BaseEntity(wantChildren, ""));
            } catch (JSONException e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setWantchildren(new BaseEntity(-1, ""));
            }
            try {
                int housing = res.getInt("housing");
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setHousing(new BaseEntity(housing, ""));
            } catch (JSONException e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setHousing(new BaseEntity(-1, ""));
            }
            try {
                int religion = res.getInt("religion");
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setReligion(new BaseEntity(religion, ""));
            } catch (JSONException e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setReligion(new BaseEntity(-1, ""));
            }
            try {
                int nationality = res.getInt("nationality");
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setNationality(new BaseEntity(nationality, ""));
            } catch (JSONException e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setNationality(new BaseEntity(-1, ""));
            }
            try {
                // The city is read as a string and then parsed, so both a quoted and an unquoted
                // number work. The label comes from cityZh. If cityZh is missing or the code is
                // not numeric, the catch resets both code and label to -1 and "". A city whose
                // label is empty is later looked up by code in the city directory by the
                // background task.
                String city=res.getString("city");
                if (!Utils.isNullOrEmpty(city)){
                    int code=Integer.parseInt(res.getString("city"));
                    PrilaviaDateApplication.getInstance().getUser_info().getResult().setCity(new BaseEntity(code, res.getString("cityZh")));
                }else {
                    PrilaviaDateApplication.getInstance().getUser_info().getResult().setCity(new BaseEntity(-1, ""));
                }
            } catch (Exception e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setCity(new BaseEntity(-1, ""));
            }
            try {
                // Hometown has no blank check: an empty or missing homeTown makes parseInt or
                // getString throw, and the entry becomes -1 with an empty label.
                int code=Integer.parseInt(res.getString("homeTown"));
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setHometown(new BaseEntity(code, res.getString("homeTownZh")));
            } catch (Exception e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setHometown(new BaseEntity(-1, ""));
            }
            // Unlike the fields around it, this read has no try of its own. If familyDescr is
            // missing, the JSONException goes to the outer catch. None of the later fields are
            // read then, and neither are the match info, the photos, the "other" list or the ret,
            // apver and code values.
            String familyDescr = res.getString("familyDescr");
            if (!Utils.isNullOrEmpty(familyDescr)) PrilaviaDateApplication.getInstance().getUser_info().getResult().setFamilyDescr(familyDescr);
            else  PrilaviaDateApplication.getInstance().getUser_info().getResult().setFamilyDescr("");
            try {
                int status = res.getInt("status");
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setStatus(new BaseEntity(status, ""));
            } catch (JSONException e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setStatus(new BaseEntity(-1, ""));
            }
            try {
                String registerTime = res.getString("registerTime");
                if (!Utils.isNullOrEmpty(registerTime)) PrilaviaDateApplication.getInstance().getUser_info().getResult().setRegistertime(registerTime);
                else  PrilaviaDateApplication.getInstance().getUser_info().getResult().setRegistertime("");
            } catch (JSONException e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setRegistertime("");
            }
            try {
                String mainPhoto = res.getString("mainPhoto");
                if (!Utils.isNullOrEmpty(mainPhoto)) PrilaviaDateApplication.getInstance().getUser_info().getResult().setMainPhoto(mainPhoto);
                else  PrilaviaDateApplication.getInstance().getUser_info().getResult().setMainPhoto("");
            } catch (JSONException e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setMainPhoto("");
            }
            try {
                int mainPhotoStatus = res.getInt("mainPhotoStatus");
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setMainphotoStatus(mainPhotoStatus);
            } catch (JSONException e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setMainphotoStatus(0);
            }
            try {
                String longitude = res.getString("longitude");
                if (!Utils.isNullOrEmpty(longitude)) PrilaviaDateApplication.getInstance().getUser_info().getResult().setLongtitude(longitude);
                else PrilaviaDateApplication.getInstance().getUser_info().getResult().setLongtitude("");
            } catch (JSONException e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setLongtitude("");
            }
            try {
                String latitude = res.getString("latitude");
                if (!Utils.isNullOrEmpty(latitude)) PrilaviaDateApplication.getInstance().getUser_info().getResult().setLatitude(latitude);
                else PrilaviaDateApplication.getInstance().getUser_info().getResult().setLatitude("");
            } catch (JSONException e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setLatitude("");
            }
            try {
                int industry = res.getInt("industry");
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setIndustry(new BaseEntity(industry, ""));
            } catch (JSONException e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setIndustry(new BaseEntity(-1, ""));
            }
            try {
                int newNature = res.getInt("newNature");
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setNewNature(new BaseEntity(newNature, ""));
            } catch (JSONException e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setNewNature(new BaseEntity(-1, ""));
            }

            try {
                int bloadType = res.getInt("bloodType");
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setBloadType(new BaseEntity(bloadType, ""));
            } catch (JSONException e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setBloadType(new BaseEntity(-1, ""));

            }
            try {
                int newdrinking = res.getInt("newdrinking");
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setNewdrinking(new BaseEntity(newdrinking, ""));
            } catch (JSONException e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setNewdrinking(new BaseEntity(-1, ""));
            }
            try {
                int newsmoking = res.getInt("newsmoking");
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setNewsmoking(new BaseEntity(newsmoking, ""));
            } catch (JSONException e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setNewsmoking(new BaseEntity(-1, ""));
            }

            try {
                int loveStatus = res.getInt("loveStatus");
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setLoveStatus(new BaseEntity(loveStatus, ""));
            } catch (JSONException e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setLoveStatus(new BaseEntity(-1, ""));
            }

            try {
                // registered is kept only together with a non-blank registeredZh label. A blank
                // label discards the code too and stores -1 with an empty label, whereas a city
                // with a blank label keeps its code and is looked up later.
                int code=Integer.parseInt(res.getString("registered"));
                String registeredZh = res.getString("registeredZh");
                if (!Utils.isNullOrEmpty(registeredZh)) {
                    PrilaviaDateApplication.getInstance().getUser_info().getResult().setRegistered(new BaseEntity(code, registeredZh));

                }else {
                    PrilaviaDateApplication.getInstance().getUser_info().getResult().setRegistered(new BaseEntity(-1, ""));
                }
            } catch (Exception e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setRegistered(new BaseEntity(-1, ""));
            }
            try {
                String physicalLooking = res.getString("physicalLooking");
                if (!Utils.isNullOrEmpty(physicalLooking)) PrilaviaDateApplication.getInstance().getUser_info().getResult().setPhysicalLooking(physicalLooking);
                else PrilaviaDateApplication.getInstance().getUser_info().getResult().setPhysicalLooking("");
            } catch (Exception e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setPhysicalLooking("");
            }

            try {
                int tophome = res.getInt("tophome");
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setTophome(new BaseEntity(tophome, ""));
            } catch (Exception e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setTophome(new BaseEntity(-1, ""));
            }
            try {
                int newWorkStatus = res.getInt("newWorkStatus");
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setNewWorkStatus(new BaseEntity(newWorkStatus, ""));
            } catch (Exception e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setNewWorkStatus(new BaseEntity(-1, ""));
            }
            try {
                int newcar = res.getInt("newcar");
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setNewcar(new BaseEntity(newcar, ""));
            } catch (Exception e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setNewcar(new BaseEntity(-1, ""));
            }
            try {
                int housework = res.getInt("housework");
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setHousework(new BaseEntity(housework, ""));
            } catch (Exception e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setHousework(new BaseEntity(-1, ""));
            }
            try {
                int cuisine = res.getInt("cuisine");
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setCuisine(new BaseEntity(cuisine, ""));
            } catch (Exception e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setCuisine(new BaseEntity(-1, ""));
            }
            try {
                int parentssituationu = res.getInt("parentssituationu");
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setParentssituationu(new BaseEntity(parentssituationu, ""));
            } catch (Exception e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setParentssituationu(new BaseEntity(-1, ""));
            }

            try {
                String coverphoto = res.getString("coverPhoto");
                if (!Utils.isNullOrEmpty(coverphoto)) PrilaviaDateApplication.getInstance().getUser_info().getResult().setCoverPhoto(res.getString("coverPhoto"));
                else  PrilaviaDateApplication.getInstance().getUser_info().getResult().setCoverPhoto("");
            } catch (Exception e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setCoverPhoto("");
            }
            try {
                // This flag decides the size of the recommendation queue in addPriorityUser: VIP
                // users see every pending user.
                boolean isVip = res.getBoolean("isVip");
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setVIP(isVip);
            } catch (JSONException e1) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setVIP(false);
            }
            try {
                boolean isDefaultVal = res.getBoolean("isDefaultVal");
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setDefaultValue(isDefaultVal);
            } catch (Exception e) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setDefaultValue(false);
            }

            try {
                // matchInfo holds the partner preferences. The age, height and city bounds are
                // copied as strings, and each blank or missing one becomes "". A missing matchInfo
                // object skips all of this, including the background labelling, and is only
                // logged.
                JSONObject jsonObject = res.getJSONObject("matchInfo");
                try {
                    String minage=jsonObject.getString("minAge");
                    if(!Utils.isNullOrEmpty(minage)) {
                        PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().setMinAge(minage);
                    }else {
                        PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().setMinAge("");
                    }
                } catch (Exception e) {
                    PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().setMinAge("");
                }
                try {
                    String maxage=jsonObject.getString("maxAge");
                    if(!Utils.isNullOrEmpty(maxage)) {
                        PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().setMaxAge(maxage);
                    }else {
                        PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().setMaxAge("");
                    }
                } catch (Exception e) {
                    PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().setMaxAge("");
                }
                try {
                    String minheight=jsonObject.getString("minHeight");
                    if(!Utils.isNullOrEmpty(minheight)) {
                        PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().setMinHeight(minheight);
                    }else {
                        PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().setMinHeight("");
                    }
                } catch (Exception e) {
                    PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().setMinHeight("");
                }
                try {
                    String maxheight=jsonObject.getString("maxHeight");
                    if(!Utils.isNullOrEmpty(maxheight)) {
                        PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().setMaxHeight(maxheight);
                    }else {
                        PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().setMaxHeight("");
                    }
                } catch (Exception e) {
                    PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().setMaxHeight("");
                }
                try {
                    String city=jsonObject.getString("city");
                    if(!Utils.isNullOrEmpty(city)) {
                        PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().setCity(city);
                    }else {
                        PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().setCity("");
                    }
                } catch (Exception e) {
                    PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().setCity("");
                }
                try {
                    String cityZh=jsonObject.getString("cityZh");
                    if(!Utils.isNullOrEmpty(cityZh)) {
                        PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().setCityZH(cityZh);
                    }else {
                        PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().setCityZH("");
                    }
                } catch (Exception e) {
                    PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().setCityZH("");
                }
                try {
                    // ConfigMachInfo appends to these five lists without clearing them. Each call
                    // of this method starts from the new User_Info_Result made at its top.
                    ConfigMachInfo(jsonObject,"matchEducation",PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMatchEducation());
                    ConfigMachInfo(jsonObject,"matchHaveChildren",PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMatchHaveChildren());
                    ConfigMachInfo(jsonObject,"matchHousing",PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMatchHousing());
                    ConfigMachInfo(jsonObject,"matchIncoming",PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMatchIncoming());
                    ConfigMachInfo(jsonObject,"matchMarriage",PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMatchMarriage());
                    // The code-to-label pass runs on the ThreadUtils pool, so this method returns
                    // before it finishes, and code that reads match labels right after this call
                    // may still find them unset. The task reads the shared config directory, which
                    // must already be loaded. The anonymous Thread is used only as a Runnable: its
                    // super.run() has no target and does nothing.
                    ThreadUtils.getInstances().getPool().execute(new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            // Each education code stored through setName is compared with every
                            // dictionary entry, and the matching details text is written through
                            // setCode. With no match, setCode is never called for that entry, and
                            // because the scan does not stop, the last match wins if the
                            // dictionary repeats a code. The blocks below repeat this for
                            // have-children, housing, income and marriage, each against its own
                            // dictionary.
                            if (PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMatchEducation().size()>0){
                                for (int i = 0; i < PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMatchEducation().size(); i++) {
                                    int code = PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMatchEducation().get(i).getName();
                                    for (int j = 0; j < PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getEducation().getList().size(); j++) {
                                        String value = PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getEducation().getList().get(j).getDetails();
                                        if (code == PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getEducation().getList().get(j).getCode()) {
                                            PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMatchEducation().get(i).setCode(value);
                                        }
                                    }
                                }
                            }else {
                                Logger.d("matchEducation","为空  内容无法添加");
                            }
                            if (PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMatchHaveChildren().size()>0){
                                for (int i = 0; i < PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMatchHaveChildren().size(); i++) {
                                    int code = PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMatchHaveChildren().get(i).getName();
                                    for (int j = 0; j < PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getHavechildren().getList().size(); j++) {
                                        String value = PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getHavechildren().getList().get(j).getDetails();
                                        if (code == PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getHavechildren().getList().get(j).getCode()) {
                                            PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMatchHaveChildren().get(i).setCode(value);
                                        }
                                    }
                                }
                            }else {
                                Logger.d("matchHaveChildren","为空  内容无法添加");
                            }
                            if (PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMatchHousing().size()>0){
                                for (int i = 0; i < PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMatchHousing().size(); i++) {
                                    int code = PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMatchHousing().get(i).getName();
                                    for (int j = 0; j < PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getHousing().getList().size(); j++) {
                                        String value = PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getHousing().getList().get(j).getDetails();
                                        if (code == PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getHousing().getList().get(j).getCode()) {
                                            PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMatchHousing().get(i).setCode(value);
                                        }
                                    }
                                }
                            }else {
                                Logger.d("matchHousing","为空  内容无法添加");
                            }
                            if (PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMatchIncoming().size()>0){
                                for (int i = 0; i < PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMatchIncoming().size(); i++) {
                                    int code = PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMatchIncoming().get(i).getName();
                                    for (int j = 0; j < PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getIncome().getList().size(); j++) {
                                        String value = PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getIncome().getList().get(j).getDetails();
                                        if (code == PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getIncome().getList().get(j).getCode()) {
                                            PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMatchIncoming().get(i).setCode(value);
                                        }
                                    }
                                }
                            }else {
                                Logger.d("matchIncoming","为空  内容无法添加");
                            }
                            // Marriage preferences are labelled from the dictionary reached
                            // through getMarrage, the same one used later for the user's own
                            // marriage label.
                            if (PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMatchMarriage().size()>0){
                                for (int i = 0; i < PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMatchMarriage().size(); i++) {
                                    int code = PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMatchMarriage().get(i).getName();
                                    for (int j = 0; j < PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getMarrage().getList().size(); j++) {
                                        String value = PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getMarrage().getList().get(j).getDetails();
                                        if (code == PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getMarrage().getList().get(j).getCode()) {
                                            PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMatchMarriage().get(i).setCode(value);
                                        }
                                    }
                                }
                            }else {
                                Logger.d("matchMarriage","为空  内容无法添加");
                            }
                        }
                    });
                } catch (Exception e) {
                    Logger.e("DataOptionUtils","MatchInfo jsonobj出错");
                }
            } catch (Exception e) {
                Logger.e("DataOptionUtils","MatchInfo jsonobj出错");
            }


            try {
                // The photo list is cleared only when photoInfo has at least one entry. An empty
                // array skips both the clear and the loop.
                JSONArray photoArray = res.getJSONArray("photoInfo");
                if (photoArray.length()>0){
                    PhotoInfoEntity photoInfoEntity;
                    Logger.d("photoArray",photoArray.length()+"");
                    PrilaviaDateApplication.getInstance().getUser_info().getResult().getPhotoInfo().clear();
                    for(int i = 0; i < photoArray.length(); i++) {
                        photoInfoEntity=new PhotoInfoEntity();
                        // A photo whose fields fail to parse is still added, with only the fields
                        // set before the failure, so the list gets one entry per array element.
                        try {
                            JSONObject jsonObj = photoArray.getJSONObject(i);
                            photoInfoEntity.setId(jsonObj.getString("id"));
                            Logger.d("photoarray", jsonObj.getString("id"));
                            photoInfoEntity.setUserid(jsonObj.getString("userId"));
                            Logger.d("photoarray",jsonObj.getString("userId"));
                            photoInfoEntity.setPhotoUrl(jsonObj.getString("photoUrl"));
                            Logger.d("photoarray",jsonObj.getString("photoUrl"));
                            photoInfoEntity.setTitle(jsonObj.getString("title"));
                            Logger.d("photoarray",jsonObj.getString("title"));
                            photoInfoEntity.setStatus(jsonObj.getString("status"));
                            Logger.d("photoarray",jsonObj.getString("status"));
                        } catch (Exception e) {
                            Logger.e("DataOptionUtils","PhotoInfo jsonobj出错");
                        }
                        PrilaviaDateApplication.getInstance().getUser_info().getResult().getPhotoInfo().add(photoInfoEntity);
                    }
                }
            } catch (Exception e) {
                Logger.e("DataOptionUtils","PtotoInfo jsonarray出错");
            }
            try {
                // "other" sits on the root object, not under result. Each element's name and code
                // are read as strings. An element that fails is still added, possibly empty, and a
                // missing array is only logged.
                JSONArray otherArray=root.getJSONArray("other");
                for(int i = 0; i < otherArray.length(); i++) {
                    OtherEntity otherEntity = new OtherEntity();
                    try {
                        JSONObject jsonObj = otherArray.getJSONObject(i);
                        otherEntity.setName(jsonObj.getString("name"));
                        otherEntity.setCode(jsonObj.getString("code"));
                    } catch (Exception e) {
                    }
                    PrilaviaDateApplication.getInstance().getUser_info().getOther().add(otherEntity);
                }
            } catch (Exception e) {
                Logger.d("otherArray",e.toString());
            }


            // These three root values are read last. Any exception that reached the outer catch
            // earlier leaves them unset, and a missing one here ends the try only after all
            // profile fields have been stored.
            PrilaviaDateApplication.getInstance().getUser_info().setRet(root.getInt("ret"));
            PrilaviaDateApplication.getInstance().getUser_info().setApver(root.getString("apver"));
            PrilaviaDateApplication.getInstance().getUser_info().setCode(root.getInt("code"));

        } catch (Exception e) {
            Logger.d("error", e.getMessage());
        }
        // Only JSON handed in by the caller is persisted; text that came from the caches is not
        // written back. The check does not depend on whether parsing succeeded, so JSON from the
        // caller that failed to parse is stored as well.
        if (!isCacheDataFailure) {
            // json was reassigned above, so it is not effectively final, and the anonymous
            // Runnable needs this final copy to capture it.
            final String jsonToSave=json;
            ThreadUtils.getInstances().getPool().execute(new Thread(){
                @Override
                public void run() {
                    super.run();
                    //保存数据至数据库中
                    boolean savedToDb = saveUserJsonToDB(context, 0, PrilaviaDateApplication.getInstance().getUser_info().getResult().getUserId(), jsonToSave);
                    if(!savedToDb)  saveUserJsonToFile(jsonToSave, context);
                }
            });

        }



        // From here on, labels are resolved synchronously from the shared config directory, which
        // therefore must be loaded before this method runs; without it every label falls back to
        // "". Each lookup has its own try, so one missing dictionary does not stop the rest.
        try {
            // Gender has no dictionary. Codes 0 and 1 each get a fixed label here, and any other
            // code, including the -1 default, keeps the empty label set while parsing.
            if (PrilaviaDateApplication.getInstance().getUser_info().getResult().getGender().getCode() == 0) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().getGender().setDetails("女");
            } else if(PrilaviaDateApplication.getInstance().getUser_info().getResult().getGender().getCode() ==1 ){
                PrilaviaDateApplication.getInstance().getUser_info().getResult().getGender().setDetails("男");
            }
        } catch (Exception e) {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getGender().setDetails("");
        }
        try {
            // getConfigValueByCode returns "" for a code that is not in the dictionary. The -1
            // defaults therefore end with an empty label unless a dictionary holds -1.
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getEducation().setDetails(getConfigValueByCode
                    (PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getEducation(),
                            PrilaviaDateApplication.getInstance().getUser_info().getResult().getEducation().getCode()))  ;
        } catch (Exception e) {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getEducation().setDetails("");
        }
        try {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getIncome().setDetails(getConfigValueByCode
                    (PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getIncome(),
                            PrilaviaDateApplication.getInstance().getUser_info().getResult().getIncome().getCode()))  ;
        } catch (Exception e) {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getIncome().setDetails("");
        }
        try {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getMarriage().setDetails(getConfigValueByCode
                    (PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getMarrage(),
                            PrilaviaDateApplication.getInstance().getUser_info().getResult().getMarriage().getCode()))  ;
        } catch (Exception e) {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getMarriage().setDetails("");
        }
        try {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getHavechildren().setDetails(getConfigValueByCode
                    (PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getHavechildren(),
                            PrilaviaDateApplication.getInstance().getUser_info().getResult().getHavechildren().getCode()))  ;
        } catch (Exception e) {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getHavechildren().setDetails("");
        }
        try {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getWantchildren().setDetails(getConfigValueByCode
                    (PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getWantchild(),
                            PrilaviaDateApplication.getInstance().getUser_info().getResult().getWantchildren().getCode()))  ;
        } catch (Exception e) {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getWantchildren().setDetails("");
        }
        try {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getHousing().setDetails(getConfigValueByCode
                    (PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getHousing(),
                            PrilaviaDateApplication.getInstance().getUser_info().getResult().getHousing().getCode()))  ;
        } catch (Exception e) {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getHousing().setDetails("");
        }
        try {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getReligion().setDetails(getConfigValueByCode
                    (PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getReligion(),
                            PrilaviaDateApplication.getInstance().getUser_info().getResult().getReligion().getCode()))  ;
        } catch (Exception e) {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getReligion().setDetails("");
        }
        try {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getNationality().setDetails(getConfigValueByCode
                    (PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getNationality(),
                            PrilaviaDateApplication.getInstance().getUser_info().getResult().getNationality().getCode()))  ;
        } catch (Exception e) {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getNationality().setDetails("");
        }
        //新参数的值转换
        try {
            // Several newer fields are labelled from dictionaries with different names: newNature
            // from company, tophome from seniority, newWorkStatus from time, housework from
            // household, cuisine from cooking and parentssituationu from parants_condition. These
            // pairings must stay in line with the key-to-list pairings in getUserConfing and
            // getConfigDirctoryFromDB, or labels come from the wrong list.
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getIndustry().setDetails(getConfigValueByCode
                    (PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getIndustry(),
                            PrilaviaDateApplication.getInstance().getUser_info().getResult().getIndustry().getCode()))  ;
        } catch (Exception e) {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getIndustry().setDetails("");
        }
        try {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getNewNature().setDetails(getConfigValueByCode
                    (PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getCompany(),
                            PrilaviaDateApplication.getInstance().getUser_info().getResult().getNewNature().getCode()))  ;
        } catch (Exception e) {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getNewNature().setDetails("");
        }

        try {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getBloadType().setDetails(getConfigValueByCode
                    (PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getBloodtype(),
                            PrilaviaDateApplication.getInstance().getUser_info().getResult().getBloadType().getCode()))  ;
        } catch (Exception e) {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getBloadType().setDetails("");
        }
        try {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getNewdrinking().setDetails(getConfigValueByCode
                    (PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getDrinking(),
                            PrilaviaDateApplication.getInstance().getUser_info().getResult().getNewdrinking().getCode()))  ;
        } catch (Exception e) {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getNewdrinking().setDetails("");
        }
        try {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getNewsmoking().setDetails(getConfigValueByCode
                    (PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getSmoking(),
                            PrilaviaDateApplication.getInstance().getUser_info().getResult().getNewsmoking().getCode()))  ;
        } catch (Exception e) {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getNewsmoking().setDetails("");
        }

        try {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getLoveStatus().setDetails(getConfigValueByCode
                    (PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getLovestatus(),
                            PrilaviaDateApplication.getInstance().getUser_info().getResult().getLoveStatus().getCode()))  ;
        } catch (Exception e) {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getLoveStatus().setDetails("");
        }

        try {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getTophome().setDetails(getConfigValueByCode
                    (PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getSeniority(),
                            PrilaviaDateApplication.getInstance().getUser_info().getResult().getTophome().getCode()))  ;
        } catch (Exception e) {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getTophome().setDetails("");
        }
        try {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getNewWorkStatus().setDetails(getConfigValueByCode
                    (PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getTime(),
                            PrilaviaDateApplication.getInstance().getUser_info().getResult().getNewWorkStatus().getCode()))  ;
        } catch (Exception e) {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getNewWorkStatus().setDetails("");
        }
        try {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getNewcar().setDetails(getConfigValueByCode
                    (PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getCar(),
                            PrilaviaDateApplication.getInstance().getUser_info().getResult().getNewcar().getCode()))  ;
        } catch (Exception e) {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getNewcar().setDetails("");
        }
        try {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getHousework().setDetails(getConfigValueByCode
                    (PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getHousehold(),
                            PrilaviaDateApplication.getInstance().getUser_info().getResult().getHousework().getCode()))  ;
        } catch (Exception e) {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getHousework().setDetails("");
        }
        try {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getParentssituationu().setDetails(getConfigValueByCode
                    (PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getParants_condition(),
                            PrilaviaDateApplication.getInstance().getUser_info().getResult().getParentssituationu().getCode()))  ;
        } catch (Exception e) {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getParentssituationu().setDetails("");
        }
        try {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getCuisine().setDetails(getConfigValueByCode
                    (PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getCooking(),
                            PrilaviaDateApplication.getInstance().getUser_info().getResult().getCuisine().getCode()))  ;
        } catch (Exception e) {
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getCuisine().setDetails("");
        }



        // City and hometown labels that are still empty are filled from the city directory on the
        // pool thread, so they may appear only after this method returns. A label that came with
        // the profile JSON is never replaced. If the city directory is missing, or the code is not
        // found, the label stays or becomes "".
        ThreadUtils.getInstances().getPool().execute(new Thread(){
            @Override
            public void run() {
                super.run();
                //城市和家乡名称为空时，根据code从城市字典中查出名称
                if (PrilaviaDateApplication.getInstance().getUser_info().getResult().getCity().getDetails().equals("")){
                    try {
                        PrilaviaDateApplication.getInstance().getUser_info().getResult().getCity().setDetails(CheckCityNameByCode(PrilaviaDateApplication.getInstance().getCity_drictory(),PrilaviaDateApplication.getInstance().getUser_info().getResult().getCity().getCode()));
                    } catch (Exception e) {
                        PrilaviaDateApplication.getInstance().getUser_info().getResult().getCity().setDetails("");
                    }
                }
                if (PrilaviaDateApplication.getInstance().getUser_info().getResult().getHometown().getDetails().equals("")){
                    try {
                        PrilaviaDateApplication.getInstance().getUser_info().getResult().getHometown().setDetails(CheckCityNameByCode(PrilaviaDateApplication.getInstance().getCity_drictory(),PrilaviaDateApplication.getInstance().getUser_info().getResult().getHometown().getCode()));
                    } catch (Exception e) {
                        PrilaviaDateApplication.getInstance().getUser_info().getResult().getHometown().setDetails("");
                    }
                }
            }
        });


    }

    /**
     * 更新照片
     * @param json 网络的json
     * @param addMainPhoto 是否更新主图片
     */
    public static boolean addUserPhoto(String json, boolean addMainPhoto) {
        // Needs result and photoInfo in the JSON. A JSONException returns false; when it comes
        // before the clear, the current photo list is untouched. With addMainPhoto, the main photo
        // URL is replaced and its status set to 5 before the photo array is read, so a missing
        // photoInfo still leaves the new main photo in place. A missing mainPhoto fails before the
        // status changes.
        try {
            JSONObject root = new JSONObject(json);
            JSONObject res =  root.getJSONObject("result");
            if (addMainPhoto) {
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setMainPhoto(res.getString("mainPhoto"));
                PrilaviaDateApplication.getInstance().getUser_info().getResult().setMainphotoStatus(5);
            }
            JSONArray photoArray = res.getJSONArray("photoInfo");
            PhotoInfoEntity photoInfoEntity;
            JSONObject jsonObj;
            // The list is cleared before the loop, and each field below has its own catch, so a
            // missing field gives an empty string rather than a skipped photo.
            PrilaviaDateApplication.getInstance().getUser_info().getResult().getPhotoInfo().clear();
            for(int i = 0; i < photoArray.length(); i++) {
                photoInfoEntity=new PhotoInfoEntity();
                jsonObj = (JSONObject) photoArray.get(i);
                try {
                    // Every field follows the same rule: a missing key or an empty value is stored
                    // as "", and any other value is kept as given.
                    String photoId = jsonObj.getString("id");
                    if (photoId.equals("")) {//如果空的话就 赋值为空
                        if (photoId.equals("empty")) photoInfoEntity.setId("empty");
                        else photoInfoEntity.setId("");
                    }else {
                        photoInfoEntity.setId(photoId);
                    }
                } catch (JSONException e) {
                    photoInfoEntity.setId("");
                }
                try {
                    String status = jsonObj.getString("status");
                    if (status.equals("")) {
                        if (status.equals("empty")) photoInfoEntity.setStatus("empty");//如果空的话就 赋值为空
                        else photoInfoEntity.setStatus("");//如果空的话就 赋值为空
                    }else {
                        photoInfoEntity.setStatus(status);
                    }
                } catch (JSONException e) {
                    photoInfoEntity.setStatus("");
                }
                try {
                    String userid = jsonObj.getString("userId");
                    if (userid.equals("")) {//如果空的话就 赋值为空
                        if (userid.equals("empty")) photoInfoEntity.setUserid("empty");
                        else photoInfoEntity.setUserid("");
                    }else {
                        photoInfoEntity.setUserid(userid);
                    }
                } catch (JSONException e) {
                    photoInfoEntity.setUserid("");
                }

                try {
                    String title = jsonObj.getString("title");
                    if (title.equals("")) {//如果空的话就 赋值为空
                        if (title.equals("empty")) photoInfoEntity.setTitle("empty");
                        else photoInfoEntity.setTitle("");
                    }else {
                        photoInfoEntity.setTitle(title);
                    }
                } catch (JSONException e) {
                    photoInfoEntity.setTitle("");
                }
                try {
                    String photourl = jsonObj.getString("photoUrl");
                    if (photourl.equals("")) {//如果空的话就 赋值为空
                        if (photourl.equals("empty")) photoInfoEntity.setPhotoUrl("empty");
                        else photoInfoEntity.setPhotoUrl("");
                    }else {
                        photoInfoEntity.setPhotoUrl(photourl);
                    }
                } catch (JSONException e) {
                    photoInfoEntity.setPhotoUrl("");
                }
                // Every array element adds one entry, so the list follows the server's photo order
                // and count.
                PrilaviaDateApplication.getInstance().getUser_info().getResult().getPhotoInfo().add(photoInfoEntity);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 解析城市字典的json，json为空时从缓存文件或raw中读取
     * @param useCache 是否先从缓存文件读取
     */
    public static Date_CityDrictory getCityJsonInfo(String json, boolean useCache, Context context) {
        // Only a null json triggers the fallbacks; an empty string goes straight to the parser and
        // fails there. With useCache, the private file written by saveJsonToFile comes first and
        // the bundled raw resource second. Without it, the raw resource is used directly. The raw
        // reader returns "" on error rather than null.
        if (json == null && useCache) {
            json = readJsonFromFile(context, Json_City.class);
            if (json == null) {
                json = readJsonFromRaw(context, R.raw.city);
            }
        } else if (json == null && !useCache) {
            json = readJsonFromRaw(context, R.raw.city);
        }
        // A fresh directory is built on every call and returned even when parsing fails midway, so
        // a caller may receive only the provinces parsed before the error. This method does not
        // store the directory in the application.
        Date_CityDrictory date_cityDrictory = new Date_CityDrictory();
        try {
            JSONObject root = new JSONObject(json);
            JSONObject other = root.getJSONObject("other");
            date_cityDrictory.getOther().setVersion(Integer.parseInt(other.getString("version")));
            // Besides filling the object, the parsed version number is written to preferences.
            // This happens before the provinces are read, so the preference changes even when a
            // later part of the JSON fails.
            DateUserPrefs.setCITY_DIRCTORY_VERSION(Integer.parseInt(other.getString("version")));
            date_cityDrictory.setApver(root.getString("apver"));
            date_cityDrictory.setCode(root.getInt("code"));
            date_cityDrictory.setMessage(root.getString("message"));
            date_cityDrictory.setRet(root.getInt("ret"));
            JSONArray provienceArray = root.getJSONArray("result");
            for (int i = 0; i < provienceArray.length(); i++) {
                date_cityDrictory.getResult();
                Date_provience date_provience = new Date_provience();
                JSONObject provienceObj = (JSONObject) provienceArray.get(i);
                date_provience.setCityCode(provienceObj.getInt("cityCode"));
                date_provience.setName(provienceObj.getString("name"));
                JSONArray cityArray = provienceObj.getJSONArray("cities");
                for (int j = 0; j < cityArray.length(); j++) {
                    Date_City date_city = new Date_City();
                    date_city.setCityCode(cityArray.getJSONObject(j).getInt("cityCode"));
                    date_city.setName(cityArray.getJSONObject(j).getString("name"));
                    // Inserting at index j into the new province's city list, which holds j
                    // entries at that point, is the same as appending, so the array order is kept.
                    date_provience.getCities().add(j, date_city);
                }
                date_cityDrictory.getResult().add(i, date_provience);
            }
            return date_cityDrictory;
        } catch (Exception e) {
            Logger.i("Utils", "getCityJsonInfo 出错" + e);
        }
        return date_cityDrictory;
    }

    /**
     * 从数据库中读取参数字典
     */
    public static boolean getConfigDirctoryFromDB(Context context) {
        // Rebuilds the shared config directory from CONFIG_DB rows written by
        // saveConfigDrictoryToDB. Category 0 rows carry the birthday or height range as min and
        // max strings. Each category 1 row adds one BaseEntity to the list named by its objname.
        // Lists are appended to, not cleared, so calling this on a directory that is already
        // filled adds duplicate entries.
        PrilaviaDateDataHelper dbHelper = PrilaviaDateApplication.getInstance().getDbHelper();
        boolean loaded = false;
        try {
            List<CONFIG_DB> config_dbs = dbHelper.loadAllConfig();
            Logger.d("getConfigDirctoryFromDB", "查询到的config数据条目数是" + config_dbs.size());
            // Returns true as soon as any rows exist, even if some had an unknown category or key.
            // Only an empty table or an exception gives false, and after an exception the entries
            // added so far stay in the directory.
            if (config_dbs.size() != 0) {
                for (int i = 0; i < config_dbs.size(); i++) {
                    CONFIG_DB config_db = config_dbs.get(i);
                    // The category is a boxed number unwrapped with intValue(), so a null category
                    // throws and ends the load through the catch.
                    if (config_db.getCategory().intValue() == 0) {
                        if (config_db.getObjname().equals(AppConfig.birthdayKey)) {
                            User_Birthday birthday = new User_Birthday();
                            LinkedHashMap<String, String> res_map = new LinkedHashMap<>();
                            // The range goes into a new LinkedHashMap under the keys "min" and
                            // "max", and a new User_Birthday replaces the previous one instead of
                            // being merged with it.
                            res_map.put("min", config_db.getMin());
                            res_map.put("max", config_db.getMax());
                            birthday.setRes_map(res_map);
                            PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().setBirthday(birthday);
                        } else if (config_db.getObjname().equals(AppConfig.heightKey)) {
                            User_Height height = new User_Height();
                            LinkedHashMap<String, String> res_map = new LinkedHashMap<>();
                            res_map.put("min", config_db.getMin());
                            res_map.put("max", config_db.getMax());
                            height.setRes_map(res_map);
                            PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().setHeight(height);
                        } else {
                            Logger.e("getConfigDirctoryFromDB", "添加的 min类型数据出错");
                        }
                    } else if (config_db.getCategory().intValue() == 1) {
                        // Category 1 rows become a BaseEntity of code and name. A row whose
                        // objname matches no key is skipped without a log.
                        BaseEntity baseEntity = new BaseEntity(config_db.getCode().intValue(), config_db.getName());
                        if (config_db.getObjname().equals(AppConfig.educationKey)) {
                            PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getEducation().getList().add(baseEntity);
                        } else if (config_db.getObjname().equals(AppConfig.incomeKey)) {
                            PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getIncome().getList().add(baseEntity);
                        } else if (config_db.getObjname().equals(AppConfig.bloodTypeKey)) {
                            PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getBloodtype().getList().add(baseEntity);
                        } else if (config_db.getObjname().equals(AppConfig.nationalityKey)) {
                            PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getNationality().getList().add(baseEntity);
                        } else if (config_db.getObjname().equals(AppConfig.marriageKey)) {
                            PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getMarrage().getList().add(baseEntity);
                        } else if (config_db.getObjname().equals(AppConfig.housingKey)) {
                            PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getHousing().getList().add(baseEntity);
                        } else if (config_db.getObjname().equals(AppConfig.haveChildrenKey)) {
                            PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getHavechildren().getList().add(baseEntity);
                        } else if (config_db.getObjname().equals(AppConfig.companyKey)) {
                            PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getCompany().getList().add(baseEntity);
                        } else if (config_db.getObjname().equals(AppConfig.carKey)) {
                            PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getCar().getList().add(baseEntity);
                        } else if (config_db.getObjname().equals(AppConfig.creditedKey)) {
                            PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getCredited().getList().add(baseEntity);
                        } else if (config_db.getObjname().equals(AppConfig.industryKey)) {
                            PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getIndustry().getList().add(baseEntity);
                        } else if (config_db.getObjname().equals(AppConfig.newWorkStatusKey)) {
                            // Rows under newWorkStatusKey go to the list reached through getTime,
                            // the same pairing getUserConfing uses when parsing.
                            PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getTime().getList().add(baseEntity);
                        } else if (config_db.getObjname().equals(AppConfig.newSmokingKey)) {
                            PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getSmoking().getList().add(baseEntity);
                        } else if (config_db.getObjname().equals(AppConfig.newDrinkingKey)) {
                            PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getDrinking().getList().add(baseEntity);
                        } else if (config_db.getObjname().equals(AppConfig.houseworkKey)) {
                            PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getHousehold().getList().add(baseEntity);
                        } else if (config_db.getObjname().equals(AppConfig.cuisineKey)) {
                            PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getCooking().getList().add(baseEntity);
                        } else if (config_db.getObjname().equals(AppConfig.religionKey)) {
                            PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getReligion().getList().add(baseEntity);
                        } else if (config_db.getObjname().equals(AppConfig.topHomeKey)) {
                            PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getSeniority().getList().add(baseEntity);
                        } else if (config_db.getObjname().equals(AppConfig.parentsSituationKey)) {
                            PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getParants_condition().getList().add(baseEntity);
                        } else if (config_db.getObjname().equals(AppConfig.loveStatusKey)) {
                            PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getLovestatus().getList().add(baseEntity);
                        } else if (config_db.getObjname().equals(AppConfig.wantChildrenKey)) {
                            PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getWantchild().getList().add(baseEntity);
                        }
                    } else {
                        Logger.e("getConfigDirctoryFromDB", "数据Category有误");
                    }
                }
                return true;
            }
            Logger.d("getConfigDirctoryFromDB", "数据库中无记录");
            loaded = false;
        } catch (Exception e) {

        }
        // loaded is never set to true: success returns from inside the branch above, so this line
        // gives false for an empty table or after an exception.
        return loaded;
    }

    /**
     * 获取参数字典，json为空时从缓存文件或raw中读取
     * @param useCache 是否先从缓存文件读取
     */
    public static boolean getConfigDrictory(String json, boolean useCache, Context context) {
        Logger.d("getConfigDrictory", "执行了" + useCache);
        // Same source order as getCityJsonInfo: a null json means the cached file and then the raw
        // resource when useCache is set, or the raw resource alone otherwise. The result is
        // whatever getUserConfing reports, and that method appends into the shared config
        // directory.
        if (json == null && useCache) {
            json = readJsonFromFile(context, Json_Config.class);
            if (json == null) {
                Logger.d("getConfigDrictory", "从raw中读取");
                json = readJsonFromRaw(context, R.raw.config);
            }
        } else if (json == null && !useCache) {
            json = readJsonFromRaw(context, R.raw.config);
        }
        return getUserConfing(json);
    }

    /**
     * json不为空时在后台将参数字典保存到数据库
     */
    public static boolean initConfigDrictoryByJson(String json, Context context) {
        // json is only checked for being non-empty; it is neither parsed nor stored here. The
        // background task saves whatever the shared config directory holds when it runs, so
        // callers fill the directory first, for example through getUserConfing.
        if(json==null||json.length()==0){
            return false;
        }else{
            ThreadUtils.getInstances().getPool().execute(new Thread(){
                @Override
                public void run() {
                    super.run();
                    // Runs on the ThreadUtils pool, so true only means the save was queued. The
                    // database may still hold the old dictionary when this method returns.
                    saveConfigDrictoryToDB(context);
                }
            });
            return true;
        }

    }

    /**
     * Divides by the display density and adds 0.5 before the int cast, which rounds positive
     * results to the nearest whole dp. At density 2.0, 25 px gives 12.5 + 0.5 = 13.0, so 13 dp,
     * while 24 px gives 12.0 + 0.5 = 12.5, cast to 12.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Multiplies by the density with the same +0.5 rounding. At density 1.5, 10 dp gives 15.0 +
     * 0.5 = 15.5, cast to 15 px, and 11 dp gives 16.5 + 0.5 = 17.0, so 17 px.
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Raw density factor, the value px2dip divides by and dip2px multiplies by; 1.0 corresponds to
     * a 160 dpi screen.
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * scaledDensity also includes the user's font-size setting, so it differs from getDensity
     * whenever the system font scale is not 1.
     */
    public static float getScaledDensity(Context context) {
        return context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * A linear scan that returns the details of the first entry whose code equals code, or "" when
     * none does or the list is empty. For entries (1, A) and (2, B), code 2 gives B and code 7
     * gives "". A null dictionary throws NullPointerException, which the lookups in
     * addUserInfoByJson catch and turn into "".
     */
    public static String getConfigValueByCode(UserValueBase dictionary, int code) {
        String result = "";
        for (int j = 0; j < dictionary.getList().size(); j++) {
            int entryCode = dictionary.getList().get(j).getCode();
            if (entryCode == code) {
                result = dictionary.getList().get(j).getDetails();
                return result;
            }
        }
        return result;
    }

    /**
     * Json方式获取用户配置字典
     */
    public static boolean getUserConfing(String json) {
        // Fills the shared config directory from JSON that has a result object and an other
        // object. Birthday and height pairs go into their range maps and every other key into its
        // list. addRes and addBaseEntity catch their own JSON errors, so a missing key only leaves
        // that dictionary unchanged. Everything is appended, not replaced, so parsing twice into
        // the same directory doubles the lists.
        Logger.d("getUserConfing",json);
        try {
            JSONObject root = new JSONObject(json);
            JSONObject res =  root.getJSONObject("result");
            addRes(res, AppConfig.birthdayKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getBirthday().getRes_map());
            addRes(res, AppConfig.heightKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getHeight().getRes_map());
            Logger.i("User_ConfigDirctory","1");
            addBaseEntity(res, AppConfig.educationKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getEducation().getList());
            Logger.i("User_ConfigDirctory","2");
            addBaseEntity(res, AppConfig.incomeKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getIncome().getList());
            Logger.i("User_ConfigDirctory","3");
            addBaseEntity(res, AppConfig.bloodTypeKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getBloodtype().getList());
            Logger.i("User_ConfigDirctory","4");
            addBaseEntity(res, AppConfig.nationalityKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getNationality().getList());
            Logger.i("User_ConfigDirctory","5");
            addBaseEntity(res, AppConfig.marriageKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getMarrage().getList());
            Logger.i("User_ConfigDirctory","6");
            addBaseEntity(res, AppConfig.housingKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getHousing().getList());
            Logger.i("User_ConfigDirctory","7");
            addBaseEntity(res, AppConfig.haveChildrenKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getHavechildren().getList());
            Logger.i("User_ConfigDirctory","8");
            addBaseEntity(res, AppConfig.companyKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getCompany().getList());
            Logger.i("User_ConfigDirctory","9");
            addBaseEntity(res, AppConfig.carKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getCar().getList());
            Logger.i("User_ConfigDirctory","10");
            addBaseEntity(res, AppConfig.creditedKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getCredited().getList());
            Logger.i("User_ConfigDirctory","11");
            addBaseEntity(res, AppConfig.industryKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getIndustry().getList());
            Logger.i("User_ConfigDirctory","12");
            addBaseEntity(res, AppConfig.newWorkStatusKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getTime().getList());
            Logger.i("User_ConfigDirctory","13");
            addBaseEntity(res, AppConfig.newSmokingKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getSmoking().getList());
            Logger.i("User_ConfigDirctory","14");
            addBaseEntity(res, AppConfig.newDrinkingKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getDrinking().getList());
            Logger.i("User_ConfigDirctory","15");
            addBaseEntity(res, AppConfig.houseworkKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getHousehold().getList());
            Logger.i("User_ConfigDirctory","16");
            addBaseEntity(res, AppConfig.cuisineKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getCooking().getList());
            Logger.i("User_ConfigDirctory","17");
            addBaseEntity(res, AppConfig.religionKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getReligion().getList());
            Logger.i("User_ConfigDirctory","18");
            addBaseEntity(res, AppConfig.topHomeKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getSeniority().getList());
            Logger.i("User_ConfigDirctory","19");
            addBaseEntity(res, AppConfig.parentsSituationKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getParants_condition().getList());
            Logger.i("User_ConfigDirctory","20");
            addBaseEntity(res, AppConfig.loveStatusKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getLovestatus().getList());
            Logger.i("User_ConfigDirctory","21");
            addBaseEntity(res, AppConfig.wantChildrenKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getWantchild().getList());
            // The version is read as a string and parsed, then stored in both the directory and
            // the preferences. A missing other object or a non-numeric version returns false,
            // although the dictionaries above were already filled.
            JSONObject other = root.getJSONObject("other");
            PrilaviaDateApplication.getInstance().getConfig_dirctory().getOther().setVersion(Integer.parseInt(other.getString("version")));
            DateUserPrefs.setCONFIG_DIRCTORY_VERSION(Integer.parseInt(other.getString("version")));
            PrilaviaDateApplication.getInstance().getConfig_dirctory().setApver(root.getString("apver"));
            PrilaviaDateApplication.getInstance().getConfig_dirctory().setCode(root.getInt("code"));
            PrilaviaDateApplication.getInstance().getConfig_dirctory().setMessage(root.getString("message"));
            PrilaviaDateApplication.getInstance().getConfig_dirctory().setRet(root.getInt("ret"));
            // true means the root fields parsed; it does not mean every dictionary key was
            // present.
            return true;
        } catch (Exception e) {
            Logger.d("error", e.getMessage());
            Logger.i("getUserConfing", "解析json数据出错");
            return false;
        }
    }

    /**
     * Loads every Users_DB row and keeps the JSON of the last row whose userid matches and whose
     * JSON is non-empty, since the loop does not stop at the first match. Returns the sentinel
     * "empty" when nothing matches or the load throws, and callers compare against that string,
     * not against null.
     */
    public static String readUserJsonFromDB(Context context, int userid) {
        String userJson = "empty";
        PrilaviaDateDataHelper prilaviaDateDataHelper=PrilaviaDateApplication.getInstance().getDbHelper();
        try {
            List<Users_DB> users_dbs = prilaviaDateDataHelper.loadAllUser();
            Logger.e("readUserJsonFromDB",""+users_dbs.size());
            for (int i = 0; i < users_dbs.size(); i++) {
                if (users_dbs.get(i).getUserid()==userid&&(users_dbs.get(i).getUserJson()!=null&&users_dbs.get(i).getUserJson().length()>0)) {
                    userJson=users_dbs.get(i).getUserJson();
                }
            }
        } catch (Exception e) {

        }
        return userJson;
    }

    /**
     * Returns the sentinel "empty" only when the read throws; otherwise the text FileService
     * returns is passed on as it is.
     */
    public static String readUserJsonFromFile(Context context) {
        String userJson = "empty";
        FileService fs = new FileService(context);
        try {
            userJson = fs.read(AppConfig.userDateFileName);
        } catch (Exception e1) {

        }
        return userJson;
    }


    /**
     * 保存用户的json数据到数据库中
     */
    public static   boolean saveUserJsonToDB(Context context,int category,int userid,String userjson){
        // The user row goes through saveOrReplaceUser_DB with a null id, the given category and
        // user id, and the raw JSON. The result is false only when that call throws, and
        // addUserInfoByJson then falls back to the file.
        boolean saved=false;
        PrilaviaDateDataHelper prilaviaDateDataHelper=PrilaviaDateApplication.getInstance().getDbHelper();
        prilaviaDateDataHelper.deleteAllConfig();
        try {
            prilaviaDateDataHelper.saveOrReplaceUser_DB(new Users_DB(null,category,userid,userjson));
            saved=true;
        } catch (Exception e) {
            saved=false;
        }
        return saved;
    }

    /**
     * Replaces the shared city directory with an empty one and rebuilds it from CITY_DB rows. A
     * category 0 row starts a new province, and each category 1 row is added to the most recent
     * province. The rows must therefore come back in the order saveCityDirctoryToDB wrote them,
     * each province followed by its cities. A city row before any province makes get(-1) throw,
     * and the catch then returns false with the directory only partly built.
     */
    public static boolean readCityDrictoryFromDB(Context context) {
        boolean loaded=false;
        try {
            PrilaviaDateDataHelper dbHelper=PrilaviaDateApplication.getInstance().getDbHelper();
            PrilaviaDateApplication.getInstance().setCity_drictory(new Date_CityDrictory());
            List<CITY_DB> city_dbs = dbHelper.loadAllCity();
            Logger.e("readCityDrictoryFromDB",""+city_dbs.size());
            for (int i = 0; i < city_dbs.size(); i++) {
                if (city_dbs.get(i).getCategory()==0) {
                    Date_provience date_provience=new Date_provience();
                    date_provience.setCityCode(city_dbs.get(i).getCode());
                    date_provience.setName(city_dbs.get(i).getName());
                    PrilaviaDateApplication.getInstance().getCity_drictory().getResult().add(date_provience);

                }else
                if (city_dbs.get(i).getCategory()==1){
                    Date_City date_city=new Date_City();
                    date_city.setCityCode(city_dbs.get(i).getCode());
                    date_city.setName(city_dbs.get(i).getName());
                    PrilaviaDateApplication.getInstance().getCity_drictory().getResult().get(PrilaviaDateApplication.getInstance().getCity_drictory().getResult().size()-1).getCities().
                            add(date_city);
                }
            }
            loaded=true;
        } catch (Exception e) {

        }
        return loaded;
    }

    /**
     * The class argument is only a selector: Json_Config.class reads the config file and
     * Json_City.class the city file. Any other class, or a failed read, returns null, which makes
     * getConfigDrictory and getCityJsonInfo fall back to the raw resource.
     */
    public static String readJsonFromFile(Context context, Class cls) {
        String jsonStr = null;
        Logger.d("readJsonFromDB", cls.getClass().getName());
        FileService fs = new FileService(context);
        try {
            if (cls == Json_Config.class) {
                Logger.d("readJsonFromDB", AppConfig.configFileName);
                jsonStr = fs.read(AppConfig.configFileName);
            } else if (cls == Json_City.class) {
                Logger.d("readJsonFromDB", AppConfig.configFileName);
                jsonStr = fs.read(AppConfig.cityFileName);
            }
        } catch (Exception e) {
            Logger.i("readJsonFromDB", "出错了" + e);
        }
        return jsonStr;
    }

    /**
     * 从raw资源中读取Json格式的数据
     * @param context
     * @param jsonRaw_id raw资源的id
     * @return 读取到的文本，出错时为空字符串
     */
    public static String readJsonFromRaw(Context context, int jsonRaw_id) {
        // Sizes the buffer from available(), reads into it once and decodes the bytes as UTF-8.
        // Any failure is logged and leaves the empty string. The finally block closes the stream
        // whether or not the read succeeded, and ignores errors from close.
        String jsonStr = "";
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(jsonRaw_id);
            int lenght = inputStream.available();
            byte[] buffer = new byte[lenght];
            inputStream.read(buffer);
            jsonStr = EncodingUtils.getString(buffer, "utf-8");
        } catch (Exception e) {
            Logger.i("Utils", "readJsonFromRaw 方法出错:" + e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
        return jsonStr;
    }

    /**
     * Writes config or city JSON to its own private file, chosen by the class token as in
     * readJsonFromFile, and returns FileService's result. A null json or an unknown class returns
     * false without writing, and an exception from the save is logged and also gives false.
     */
    public static boolean saveJsonToFile(Context context, String userjson, Class cls) {
        boolean saved = false;
        FileService fs = new FileService(context);
        if (cls == Json_Config.class) {
            try {
                if (userjson == null) {
                    return false;
                }
                return fs.save(AppConfig.configFileName, userjson);
            } catch (Exception e) {
                Logger.i("saveJsonToDB", e.toString());
            }
        } else if (cls == Json_City.class) {
            try {
                if (userjson == null) {
                    return false;
                }
                return fs.save(AppConfig.cityFileName, userjson);
            } catch (Exception e) {
                Logger.i("saveJsonToDB", e.toString());
            }
        }
        return saved;
    }

    /**
     * Returns the text of the cookie file, or the sentinel "empty" when reading throws.
     */
    public static String readUserCookie(Context context) {
        String cookie = "empty";
        FileService fs = new FileService(context);
        try {
            cookie = fs.read(AppConfig.cookieFileName);
        } catch (Exception e) {

        }
        return cookie;
    }


    /**
     * A null or empty cookie is not written and returns false, so an existing cookie file keeps
     * its old content. Otherwise the result of FileService.save is returned.
     */
    public static boolean saveUserCookie(String cookie, Context context) {
        boolean saved = false;
        FileService fs = new FileService(context);
        try {
            if (cookie == null || cookie.equals("") || cookie.length() == 0) {
                return saved;
            }
            saved = fs.save(AppConfig.cookieFileName, cookie);
        } catch (Exception e) {
            Logger.i("savecookie", e.toString());
        }
        return saved;
    }

    /**
     * Follows the same rule as saveUserCookie, but for the user-data file that
     * readUserJsonFromFile reads: empty input is skipped and returns false.
     */
    public static boolean saveUserJsonToFile(String userjson, Context context) {
        boolean saved = false;
        FileService fs = new FileService(context);
        try {
            if (userjson == null || userjson.equals("") || userjson.length() == 0) {
                return saved;
            }
            saved = fs.save(AppConfig.userDateFileName, userjson);
        } catch (Exception e) {
            Logger.i("savecookie", e.toString());
        }
        return saved;
    }

    /**
     * 保存CityDrictory到数据库中
     */
    public static boolean saveCityDirctoryToDB(Context context, Date_CityDrictory
            city_drictory) {
        // Old city rows are deleted only when the preference flag says a directory was saved
        // before, and this method does not set that flag. The deletion comes before the null
        // check, so with the flag set a null directory still empties the table and returns false.
        boolean saved=false;
        if (DateUserPrefs.getPRILAVIA_DATE_CITY_IS_SAVED()){
            PrilaviaDateApplication.getInstance().getDbHelper().deleteAllCity();
        }
        if (city_drictory==null||city_drictory.getResult()==null) return saved;
        int provience_code,city_code;
        String provience_name,city_name;

        // Rows are written as each province (category 0) followed by all of its cities (category
        // 1). readCityDrictoryFromDB depends on this order to attach cities to the right province.
        for (int j = 0; j < city_drictory.getResult().size(); j++) {
            Logger.d("saveCityDirctoryToDB","@@@"+j);
            // A province whose getter throws is still saved, with code 0 or an empty name, so its
            // cities keep a parent row in front of them.
            provience_code=0;provience_name="";//防止数据错误造成中途崩溃
            try {
                provience_code = city_drictory.getResult().get(j).getCityCode();
            } catch (Exception e) {

            }
            try {
                provience_name = city_drictory.getResult().get(j).getName();
            } catch (Exception e) {

            }
            PrilaviaDateApplication.getInstance().getDbHelper().saveCITY_DB(new
                    CITY_DB(null, 0, provience_code,provience_name));
            // A null city entry throws NullPointerException, which is logged with its index, and
            // the loop goes on with the next city.
            for (int i = 0; i < city_drictory.getResult().get(j).getCities().size(); i++) {
                try {
                    city_code = city_drictory.getResult().get(j).getCities().get(i).getCityCode();
                    city_name = city_drictory.getResult().get(j).getCities().get(i).getName();
                    PrilaviaDateApplication.getInstance().getDbHelper().saveCITY_DB(new
                            CITY_DB(null, 1,city_code , city_name));
                } catch (NullPointerException e) {
                    Logger.d("saveCityDirctoryToDB",(i+""));
                }
            }

        }
        // Returns true whenever the loop completes. Exceptions from saveCITY_DB other than the
        // NullPointerException above are not caught and reach the caller.
        return true;
    }

    /**
     * 保存ConfigDirctory到数据库中
     */
    public static boolean saveConfigDrictoryToDB(Context context) {
        //清空数据库中以前的数值
        PrilaviaDateDataHelper helper = PrilaviaDateApplication.getInstance().getDbHelper();
        // As with the city table, old rows are deleted only when the saved-flag preference is set.
        // Birthday and height are written as category 0 rows holding min and max as strings, with
        // code -1 and name "empty" in the remaining columns. Each list dictionary then goes
        // through addListEntityToDB. Every write has its own try, so one failing dictionary does
        // not stop the rest, and the method returns true regardless.
        if (DateUserPrefs.getPRILAVIA_DATE_CONFIG_IS_SAVED()){
            helper.deleteAllConfig();
        }
        try {
            // getMin() and getMax() are turned into strings by concatenation, and
            // getConfigDirctoryFromDB puts these strings back into a range map under "min" and
            // "max".
            helper.saveCONFIG_DB(new CONFIG_DB(null, 0, AppConfig.birthdayKey,
                    PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getBirthday().getMin()
                            + "",
                    PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getBirthday().getMax()
                            + "", -1, "empty"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            helper.saveCONFIG_DB(new CONFIG_DB(null, 0, AppConfig.heightKey,
                    PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getHeight().getMin()
                            + "",
                    PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getHeight().getMax()
                            + "", -1, "empty"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            //将集合数据保存到数据库中
            addListEntityToDB(AppConfig.educationKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getEducation(), helper);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            //将集合数据保存到数据库中
            addListEntityToDB(AppConfig.incomeKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getIncome(), helper);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            //将集合数据保存到数据库中
            addListEntityToDB(AppConfig.bloodTypeKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getBloodtype(), helper);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            addListEntityToDB(AppConfig.nationalityKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getNationality(), helper);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            addListEntityToDB(AppConfig.marriageKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getMarrage(), helper);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            addListEntityToDB(AppConfig.housingKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getHousing(), helper);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            addListEntityToDB(AppConfig.haveChildrenKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getHavechildren(), helper);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            addListEntityToDB(AppConfig.companyKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getCompany(), helper);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            addListEntityToDB(AppConfig.carKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getCar(), helper);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            addListEntityToDB(AppConfig.creditedKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getCredited(), helper);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            addListEntityToDB(AppConfig.industryKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getIndustry(), helper);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // newWorkStatusKey is saved from getTime, the same pairing used when parsing and when
            // loading from the database.
            addListEntityToDB(AppConfig.newWorkStatusKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getTime(), helper);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            addListEntityToDB(AppConfig.newSmokingKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getSmoking(), helper);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            addListEntityToDB(AppConfig.newDrinkingKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getDrinking(), helper);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            addListEntityToDB(AppConfig.houseworkKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getHousehold(), helper);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            addListEntityToDB(AppConfig.cuisineKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getCooking(), helper);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            addListEntityToDB(AppConfig.religionKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getReligion(), helper);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            addListEntityToDB(AppConfig.topHomeKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getSeniority(), helper);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            addListEntityToDB(AppConfig.parentsSituationKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getParants_condition(), helper);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            addListEntityToDB(AppConfig.loveStatusKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getLovestatus(), helper);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            addListEntityToDB(AppConfig.wantChildrenKey, PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getWantchild(), helper);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }
    /**
     * 保存数据为city结构的
     *
     * @param cityinfo 要保存的城市数据
     * @return 是否保存成功
     */
    public boolean saveCityListToDB(Context context, List<CITY_DB> cityinfo) {
        // Unlike the helpers above, this is an instance method, so it needs a DataOptionUtils
        // object. A null or empty list returns false without touching the database. Otherwise the
        // whole list goes to saveCITYLists in one call, and false means that call threw.
        boolean saved = false;
        PrilaviaDateDataHelper prilaviaDateDataHelper = PrilaviaDateApplication.getInstance().getDbHelper();
        if (cityinfo == null || cityinfo.size() == 0) {
            return false;
        }
        try {
            prilaviaDateDataHelper.saveCITYLists(cityinfo);
            saved = true;
        } catch (Exception e) {

        }
        return saved;
    }

    /**
     * 保存数据为config结构的
     *
     * @param configinfo 要保存的字典数据
     * @return 是否保存成功
     */
    public boolean saveConfigListToDB(Context context, List<CONFIG_DB> configinfo) {
        // Same contract as saveCityListToDB, for CONFIG_DB rows sent through saveConfigLists.
        boolean saved = false;
        PrilaviaDateDataHelper prilaviaDateDataHelper = PrilaviaDateApplication.getInstance().getDbHelper();
        if (configinfo == null || configinfo.size() == 0) {
            return false;
        }
        try {
            prilaviaDateDataHelper.saveConfigLists(configinfo);
            saved = true;
        } catch (Exception e) {

        }
        return saved;
    }

    /**
     * 每日一恋：把推荐结果分进待看（enjoyStatus 为空）和已看过两个列表，并重建展示队列
     * （PrilaviaDateApplication.getDisplay_list()）。非会员只看前 AppConfig.recommendNum 个，
     * 之后是锁定占位（userId -100012）。
     */
    public static void addPriorityUser(JSONArray result, List<PriorityUser> priorityList,
            List<PriorityUser> recordsList) throws JSONException {
        // Both output lists are cleared first. After a JSONException thrown partway they hold only
        // the users parsed before it, while the display queue, rebuilt only at the end, keeps its
        // previous content.
        priorityList.clear();
        recordsList.clear();
        for (int i = 0; i < result.length(); i++) {
            JSONObject item = result.getJSONObject(i);
            PriorityUser user = new PriorityUser();
            // The opt getters do not throw for missing keys: numbers default to -1 and strings to
            // the empty string, so a sparse item still produces a user.
            user.setUserId(item.optInt("userId", -1));
            user.setGender(item.optInt("gender", -1));
            user.setUserNickName(item.optString("nickName"));
            user.setUserAge(item.optString("age"));
            user.setUserHeight(item.optString("height"));
            user.setUserHeadUrl(item.optString("mainPhoto"));
            user.setUserCoverPhoto(item.optString("coverPhoto"));
            user.setUserMonologue(item.optString("familyDescr"));
            user.setUserLiveCity(item.optString("cityZh"));
            user.setLiveCityCode(item.optString("city"));
            user.setUserHomeCity(item.optString("homeTownZh"));
            user.setHomeCityCode(item.optString("homeTown"));
            user.setUserCensusCity(item.optString("registeredZh"));
            user.setCensusCityCode(item.optString("registered"));
            // Education is turned into its label at once from the shared config directory, and an
            // unknown or missing code gives "".
            user.setUserEducation(getConfigValueByCode(PrilaviaDateApplication.getConfig_dirctory()
                    .getResult().getEducation(), item.optInt("education", -1)));
            user.setEnjoyStatus(item.optString("enjoyStatus"));
            // photoInfo is optional. When it is present, Gson maps the array text straight into
            // AdmirePhotoEntity objects; otherwise the user's photo list is left as PriorityUser
            // creates it.
            JSONArray photos = item.optJSONArray("photoInfo");
            if (photos != null) {
                List<AdmirePhotoEntity> photoList = new Gson().fromJson(photos.toString(),
                        new TypeToken<List<AdmirePhotoEntity>>() {}.getType());
                user.setPhotolist(photoList);
            }
            // optString returns "" for a missing key, so users without enjoyStatus, with an empty
            // one, or with "0" go to the pending list, and any other value puts the user in the
            // seen list. For example, statuses "", "0" and "1" land in pending, pending and seen.
            if (user.getEnjoyStatus().equals("") || user.getEnjoyStatus().equals("0")) { // not rated yet
                priorityList.add(user);
            } else {
                recordsList.add(user);
            }
        }
        // The display queue is the application's shared list. It is cleared and rebuilt on every
        // call, so anything holding a reference to it sees the new content.
        List<PriorityUser> displayList = PrilaviaDateApplication.getDisplay_list();
        displayList.clear();
        if (PrilaviaDateApplication.getUser_info().getResult().isVIP()) {
            displayList.addAll(priorityList);
        } else {
            // Math.min keeps subList in range when fewer users are pending than the limit. With a
            // limit of 3 and 5 pending users, the queue holds the first 3 plus the placeholder;
            // with 2 pending, it holds both plus the placeholder. addAll copies the elements out
            // of the subList view, so later changes to priorityList do not change the queue.
            displayList.addAll(priorityList.subList(0, Math.min(priorityList.size(), AppConfig.recommendNum)));
            // A non-VIP queue always ends with exactly one placeholder user that has only its
            // userId set, even when no users are pending.
            PriorityUser lock = new PriorityUser();
            lock.setUserId(-100012);
            displayList.add(lock);
        }
    }

}
