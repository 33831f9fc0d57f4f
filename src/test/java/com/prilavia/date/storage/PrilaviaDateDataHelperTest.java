/*
 * Round-trips data through DataOptionUtils and the app's database helper under Robolectric. A city
 * directory of provinces and their cities is saved and read back into PrilaviaDateApplication's
 * static directory. Per-user JSON rows are saved and read by user id.
 */
package com.prilavia.date.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.been.city.Date_City;
import com.prilavia.date.been.city.Date_CityDrictory;
import com.prilavia.date.been.city.Date_provience;
import com.prilavia.date.utils.dirctory.DataOptionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrilaviaDateDataHelperTest {

    @Test
    public void citiesComeBackUnderTheirProvinceAndAUserKeepsOnlyItsLatestRow() {
        Context app = RuntimeEnvironment.getApplication();
        Date_CityDrictory saved = new Date_CityDrictory();
        saved.getResult().add(province(11, "北京", 1101, 1102));
        saved.getResult().add(province(31, "上海", 3101));

        assertTrue(DataOptionUtils.saveCityDirctoryToDB(app, saved));
        assertTrue(DataOptionUtils.readCityDrictoryFromDB(app));
        // readCityDrictoryFromDB returns only a success flag; the cities it read are taken from
        // the application's static directory.
        List<Date_provience> read = PrilaviaDateApplication.getCity_drictory().getResult();
        assertEquals(2, read.size());
        assertEquals("北京", read.get(0).getName());
        assertEquals(2, read.get(0).getCities().size());
        // Provinces and cities come back in saved order, so index 1 of the first province is its
        // second city, code 1102.
        assertEquals(1102, read.get(0).getCities().get(1).getCityCode());
        assertEquals(31, read.get(1).getCityCode());
        assertEquals(1, read.get(1).getCities().size());
        // The name comes from the province helper, which names each city "c" plus its code.
        assertEquals("c3101", read.get(1).getCities().get(0).getName());

        assertTrue(DataOptionUtils.saveUserJsonToDB(app, 0, 7, "{\"v\":1}"));
        // Saving the same user id twice keeps one row: the read gives the second JSON and
        // loadAllUser holds a single row for id 7.
        assertTrue(DataOptionUtils.saveUserJsonToDB(app, 0, 7, "{\"v\":2}"));
        assertEquals("{\"v\":2}", DataOptionUtils.readUserJsonFromDB(app, 7));
        assertEquals(1, PrilaviaDateApplication.getInstance().getDbHelper().loadAllUser().stream()
                .filter(user -> user.getUserid() == 7).count());
        // An id never saved, and a row saved with an empty string, both read back as "empty".
        assertEquals("empty", DataOptionUtils.readUserJsonFromDB(app, 8));
        assertTrue(DataOptionUtils.saveUserJsonToDB(app, 0, 9, ""));
        assertEquals("empty", DataOptionUtils.readUserJsonFromDB(app, 9));
    }

    /**
     * Builds a province with one city per extra code, each city named "c" plus its code;
     * province(31, ..., 3101) has the single city "c3101".
     */
    private static Date_provience province(int code, String name, int... cityCodes) {
        Date_provience province = new Date_provience();
        province.setCityCode(code);
        province.setName(name);
        for (int cityCode : cityCodes) {
            Date_City city = new Date_City();
            city.setCityCode(cityCode);
            city.setName("c" + cityCode);
            province.getCities().add(city);
        }
        return province;
    }
}
