/*
 * Lets the user judge the tria by tapping one of three images, each leading to a fixed next screen
 * whatever screen opened this one.
 */
package com.valnovia.mite.android.activity.troubleshooting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valnovia.mite.android.R;
import com.valnovia.mite.android.activity.MitEActivity;

public class TriaFunctionalActivity extends MitEActivity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tria_functional);

		ImageView imageGood = (ImageView) this.findViewById(R.id.triaGood);
		imageGood.setClickable(true);
		imageGood.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)	{
				// A good tria skips the remaining tria steps and opens IFLCheckActivity.
				startActivity(new Intent(TriaFunctionalActivity.this, IFLCheckActivity.class));			
			}
		});

		ImageView imagePlain = (ImageView) this.findViewById(R.id.triaPlain);
		imagePlain.setClickable(true);
		imagePlain.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)	{
				// A plain tria leads back to TriaDisconnectedActivity rather than to a swap
				// screen.
				startActivity(new Intent(TriaFunctionalActivity.this, TriaDisconnectedActivity.class));			
			}
		});

		ImageView imageBad = (ImageView) this.findViewById(R.id.triaBad);
		imageBad.setClickable(true);
		imageBad.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)	{
				// A bad tria leads to TriaNotFunctioningActivity, the same target the bad image
				// has in TriaCheckActivity.
				startActivity(new Intent(TriaFunctionalActivity.this, TriaNotFunctioningActivity.class));			
			}
		});}
}
