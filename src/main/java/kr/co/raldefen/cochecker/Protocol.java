package kr.co.raldefen.cochecker;

/**
 * Decodes a stream of per-sample frequency codes into a reading. State persists across parseData
 * calls, so a run may span two buffers.
 */
public class Protocol
{
	public static final short	ZERO					= 250;
	public static final short	ONE						= 500;
	public static final short	SEPERATOR				= 170;

	public static final short	ZERO_BOUNDARY			= 375;
	public static final short	SEPERATOR_BOUNDARY		= 210;
	public static final short	NUM_BYTE_SEPERATOR		= 4;
	public static final short	MIN_NUM_FREQUENCY		= 3;
	public static final short	MAX_NUM_FREQUEYCY		= 6;

	public boolean				bConnect;
	private short				frequencyCount			= 0;
	private short				prevFrequency			= 0;
	private short				frequency				= 0;
	private int					valueTemp;
	private int					parityBit				= 0;
	private short				bitCount				= 0;
	private int					zeroAlignment			= 0;

	public int					measuredValue			= 0;
	public String				valueString				= "000";
	public String				originalValueString;
	public String				unitString				= "ppm";

	// Check for seperators 'seperator' and convert to 'dataBits' data bytes
	public void parseData (short[] dataBits, int numberOfData)
	{
		// "i" is a counter for the total number of data.
		for (short i = 0; i < numberOfData; i++)
		{
			prevFrequency		= frequency;
			frequency			= dataBits[i];

			// CASE: The frequency changed, so the previous run of frequencies is finished.
			if ( frequency != prevFrequency)
			{
				// A run shorter than MIN_NUM_FREQUENCY (3) samples is dropped as noise and a new
				// run starts counting at 1.
				if (frequencyCount >= MIN_NUM_FREQUENCY)
				{
					// Start new run; the length of the finished run is kept for the separator check
					short prevFrequencyCount	= frequencyCount;
					frequencyCount	= 1;


					///// Data Check Part (decodes the finished run)

						if (bitCount == 12 && prevFrequency != SEPERATOR)
						{
							if ((parityBit % 2 == 1 && prevFrequency == ONE) || (parityBit %2 == 0 && prevFrequency == ZERO))
								// CASE: Parity Check was valid.
							{
								bitCount++;
							}
							else
							{
								bitCount		= 14;
							}
						}
						else
						{
							// bitCount above 13 means a failed parity or extra symbols, so the
							// link is reported as lost.
							if (bitCount > 13)
								bConnect		= false;

							switch (prevFrequency)
							{
							case SEPERATOR:
								// Only a separator run longer than MAX_NUM_FREQUEYCY (6), so 7 or
								// more samples, closes a frame; shorter ones are ignored.
								if (prevFrequencyCount > MAX_NUM_FREQUEYCY)
								{
									if (bitCount == 13)
									{
										// The value is accepted only after exactly 13 symbols,
										// then offset and clamped to 0..1000. For example, 520
										// with zeroAlignment 20 gives "500".
										measuredValue		= valueTemp - zeroAlignment;

										if (measuredValue < 0)
											measuredValue	= 0;
										if (measuredValue >= 1000)
											measuredValue	= 1000;

										valueString			= String.format("%03d", measuredValue);
										originalValueString	= String.format("%03d", valueTemp);

										bConnect			= true;
									}

									// The state resets after every long separator, whether or not
									// the frame was valid.
									valueTemp		= 0;
									parityBit		= 0;
									bitCount		= 0;
								}

								break;

							case ZERO:
								bitCount++;

								break;

							case ONE:
								// Each ONE sets the bit at the current position and counts toward
								// parity; a ZERO only advances the position.
								valueTemp	|= (1 << bitCount);
								parityBit++;
								bitCount++;

								break;
							}
						}

				}
				else
				{
					frequencyCount	= 1;
				}

			}
			else
			{
				// CASE: Same frequency as before, the run continues.
				frequencyCount++;
			}
		}
	}

	void setZeroAlignment (int value)
	{
		this.zeroAlignment		= value;
	}

	static double value			= 0;
	int makeTestValue ()
	{
		// value is static, so all instances share the counter. Results run 1 to 49, then 0,
		// repeating.
		return (int) (value += 1) % 50;
	}
}
