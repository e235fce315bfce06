package game.ui;

import app.compat.holder.CompatControlsHolder;
import app.compat.holder.CompatPlaceholder;

public interface GameConsts
{
	short base = computeBaseId();

		/**
		 * This is called from the interface's field initializer, so the holder class is loaded
		 * first whenever base is read.
		 */
		static short computeBaseId(){
			// Reading the field makes sure the holder class is initialized.
			CompatControlsHolder holder = CompatPlaceholder.controls;
			return 2400;
		}

	short[] idsA = {2202,2207,2210,2209};

	short[] idsB = {2201,2202,2207,2204,2208,2252};

	short[][] idPairs = {{2434,2429},{2435,2422},{2436,2423}};

}
