package games.rednblack.miniaudio;

/**
 * Class that wraps the Waveform Data Source Native Object.
 */
public class MAWaveform extends MADataSource {

    public MAWaveform (long address, MiniAudio ma) {
        super(address, ma);
        // The value is either a native address or an error code. On error it becomes the int code.
        // The check follows super(), which Java requires to run first.
        if (MAResult.checkErrors(address)) throw new MiniAudioException("Error while creating Waveform", (int) address);
    }

    /**
     * Sets the frequency of a previously created waveform.
     */
    public void setFrequency(double freq) {
        miniAudio.setWaveformFrequency(this.address, freq);
    }

    /**
     * Sets the amplitude of a previously created waveform.
     */
    public void setAmplitude(double amplitude) {
        miniAudio.setWaveformAmplitude(this.address, amplitude);
    }

    /**
     * Sets the type of a previously created waveform.
     */
    public void setType(MAWaveformType type) {
        miniAudio.setWaveformType(this.address, type);
    }

    @Override
    public void dispose() {
        miniAudio.disposeWaveform(address);
    }
}
