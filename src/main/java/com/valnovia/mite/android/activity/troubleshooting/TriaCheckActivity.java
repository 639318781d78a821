package com.valnovia.mite.android.activity.troubleshooting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valnovia.mite.android.R;
import com.valnovia.mite.android.activity.MitEActivity;

/**
 * Manual tria check where the user taps the imageGood that matches the tria. The good and bad images
 * always lead to the same screens, but the plain imageGood's target depends on which screen opened
 * this one.
 */
public class TriaCheckActivity extends MitEActivity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tria_check);

		ImageView imageGood = (ImageView) this.findViewById(R.id.triaGood);
		imageGood.setClickable(true);
		ImageView imagePlain = (ImageView) this.findViewById(R.id.triaPlain);
		imagePlain.setClickable(true);
		ImageView imageBad = (ImageView) this.findViewById(R.id.triaBad);
		imageBad.setClickable(true);
		String sourceClassName = getSourceClassName();

		imageGood.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)	{
				startActivity(new Intent(TriaCheckActivity.this, IFLCheckActivity.class));
			}
		});

		imageBad.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)	{
				startActivity(new Intent(TriaCheckActivity.this, TriaNotFunctioningActivity.class));			
			}
		});

		// For the plain imageGood, coming from TriaDisconnectedActivity leads to a modem swap, from
		// ModemSwapActivity to a tria swap, and from TriaSwapActivity to escalation.
		if(TriaDisconnectedActivity.class.getName().equals(sourceClassName))
		{
			imagePlain.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)	{
					startActivity(new Intent(TriaCheckActivity.this, ModemSwapActivity.class));
				}
			});
		}
		else if(ModemSwapActivity.class.getName().equals(sourceClassName))
		{
			
			imagePlain.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)	{
					startActivity(new Intent(TriaCheckActivity.this, TriaSwapActivity.class));
				}
			});
		}
		else if(TriaSwapActivity.class.getName().equals(sourceClassName))
		{

			imagePlain.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)	{
					startActivity(new Intent(TriaCheckActivity.this, EscalationActivity.class));
				}
			});
			
		}
	}
}
