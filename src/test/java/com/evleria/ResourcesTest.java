/*
 * Checks that the province_setting layout inflates under Robolectric and that its ids keep fixed
 * numeric values.
 */
package com.evleria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	@Test
	public void layoutInflatesWithTheGivenIds() {
		View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.province_setting, null);
		// the values of src/main/java/com/evleria/R.java, which the generated R keeps
		assertEquals(0x7f030097, R.layout.province_setting);
		assertEquals(0x7f0a02d5, R.id.root);
		// Looking the root up by the literal number shows that code holding the raw id still finds
		// the view.
		assertNotNull(root.findViewById(0x7f0a02d5));
	}
}
