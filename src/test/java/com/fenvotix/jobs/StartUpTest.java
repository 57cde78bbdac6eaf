package com.fenvotix.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenvotix.AppRunner;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.fenvotix.AppTestRunner;

@RunWith(AppTestRunner.class)
public class StartUpTest {

    @Test
    public void firstStartReachesHome() {
        BaseFragmentActivity home = AppRunner.start();
        assertNotNull(home);
        System.out.println(AppRunner.texts(home.findViewById(R.id.fragment_container)));
    }
}
