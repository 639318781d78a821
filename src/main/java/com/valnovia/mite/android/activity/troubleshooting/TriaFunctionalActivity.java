package com.valnovia.mite.android.activity.troubleshooting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valnovia.mite.android.R;
import com.valnovia.mite.android.activity.MitEActivity;

/**
 * Three tappable tria images, each with a fixed next screen whatever opened this one. Good goes to
 * the IFL check, plain to TriaDisconnectedActivity, and bad to TriaNotFunctioningActivity.
 */
public class TriaFunctionalActivity extends MitEActivity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tria_functional);

		ImageView image = (ImageView) this.findViewById(R.id.triaGood);
		image.setClickable(true);
		image.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)	{
				startActivity(new Intent(TriaFunctionalActivity.this, IFLCheckActivity.class));			
			}
		});

		ImageView image2 = (ImageView) this.findViewById(R.id.triaPlain);
		image2.setClickable(true);
		image2.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)	{
				startActivity(new Intent(TriaFunctionalActivity.this, TriaDisconnectedActivity.class));			
			}
		});

		ImageView image3 = (ImageView) this.findViewById(R.id.triaBad);
		image3.setClickable(true);
		image3.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)	{
				startActivity(new Intent(TriaFunctionalActivity.this, TriaNotFunctioningActivity.class));			
			}
		});}
}
