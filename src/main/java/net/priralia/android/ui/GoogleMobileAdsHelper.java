/*
 * Builds a fresh AdRequest on each call, registering the emulator and a fixed list of device IDs
 * as test devices so those devices receive test ads.
 */
package net.priralia.android.ui;

import com.google.android.gms.ads.AdRequest;

public abstract class GoogleMobileAdsHelper 
{
	public static AdRequest getAdrequest()
	{
		AdRequest.Builder builder = new AdRequest.Builder();
						
		builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
        .addTestDevice("0AEA8AB00EE50700355B35DDE15A387F")
        .addTestDevice("64CC22B45DBAF7CA744C9CB2C0AB1913")
		.addTestDevice("F6719BC583702090651F45E6F3AF891C")
        .addTestDevice("105727116872EFD0029260BC253C0F7A")
        .addTestDevice("56E41FF4776B646281820BC10266EFFF")
		.addTestDevice("CC77CFEBF0467D15AF6212CD8431437D");
        
		return builder.build();
	}

}
