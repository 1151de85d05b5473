/*
 * Tests AudioSession's PCM-to-AMR conversion under Robolectric along two paths, both fed by
 * tone(). One path uses the encoder-based conversion and decodes the output back with AmrCodec,
 * checking frame count, decoded length and loudness. The other registers a device encoder with the
 * shadow MediaCodec list and checks the MediaCodec-based conversion's framing and its failure on a
 * missing input. A third test only requires that a relay with nowhere to record returns.
 */
package com.solmevia.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import com.bambuser.broadcaster.AmrEncoder;
import com.velrarix.project.AmrCodec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
public class AudioSessionTest {

	/** One second of a 440 Hz tone, 8 kHz 16-bit mono little endian. */
	private static File tone() throws Exception {
		byte[] pcm = new byte[16000];
		for (int i = 0; i < 8000; i++) {
			// An amplitude of 8000 keeps samples inside the 16-bit range; for example, i = 2 gives
			// 8000·sin(2π·0.11) ≈ 5097.
			short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
			pcm[2 * i] = (byte) sample;
			pcm[2 * i + 1] = (byte) (sample >> 8);
		}
		File file = File.createTempFile("tone", ".pcm");
		FileOutputStream out = new FileOutputStream(file);
		out.write(pcm);
		out.close();
		return file;
	}

	@Test
	public void toneBecomesAmrFramesThatDecodeBackToPcm() throws Exception {
		File amr = File.createTempFile("tone", ".amr");
		assertTrue(AudioSession.pcmFileToAmrWithEncoder(tone().getPath(), amr.getPath()));
		// 50 frames of 20 ms at 4.75 kbit/s: one header byte and 12 bytes of speech each
		assertEquals(50 * 13, amr.length());

		byte[] frames = new byte[(int) amr.length()];
		FileInputStream in = new FileInputStream(amr);
		in.read(frames);
		in.close();
		int decoder = AmrCodec.nbInit();
		byte[] frame = new byte[13];
		byte[] pcm = new byte[320];
		long total = 0;
		double energy = 0;
		for (int f = 0; f < 50; f++) {
			System.arraycopy(frames, f * 13, frame, 0, 13);
			// Each 13-byte frame decodes to 160 samples, which is 320 bytes; 50 frames give the
			// 16000 bytes checked below.
			total += AmrCodec.nbDecode(decoder, frame, 13, pcm, 320);
			for (int i = 0; i < 160; i++) {
				// Reassembles a little-endian sample; the low byte is masked so its sign does not
				// spread into the high bits.
				short sample = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
				energy += sample * (double) sample;
			}
		}
		AmrCodec.nbDestroy(decoder);
		// energy sums the squares of all 8000 decoded samples, so the check below is their root
		// mean square. A pure sine of amplitude 8000 would give about 5657, and silence would give
		// 0.
		assertEquals(16000, total);
		// the decoded tone is heard, not silence
		assertTrue(Math.sqrt(energy / 8000) > 1000);

		int wideband = AmrCodec.wbInit();
		// A one-byte wideband input still yields 640 bytes, which is 320 samples of 16-bit output.
		assertEquals(640, AmrCodec.wbDecode(wideband, new byte[] { 0x7c }, 1, new byte[640], 640));
		AmrCodec.wbDestroy(wideband);
	}

	/**
	 * The device's AMR-NB encoder, as MediaCodec offers it to AmrInputStream; it encodes with the
	 * same AMR-NB stand-in as AmrEncoder.
	 */
	private static void installDeviceAmrEncoder() {
		MediaFormat format = new MediaFormat();
		format.setString(MediaFormat.KEY_MIME, "audio/3gpp");
		format.setInteger(MediaFormat.KEY_SAMPLE_RATE, 8000);
		format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
		format.setInteger(MediaFormat.KEY_BIT_RATE, 12200);
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("audio/3gpp").setIsEncoder(true)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
						.setIsEncoder(true).build())
				.build());
		final AmrEncoder encoder = new AmrEncoder();
		// Input buffers hold up to 320 bytes (20 ms of 8 kHz 16-bit PCM) and output buffers hold
		// up to 32 bytes; process copies out only as many bytes as encode reports.
		ShadowMediaCodec.addEncoder("audio/3gpp", new ShadowMediaCodec.CodecConfig(320, 32,
				new ShadowMediaCodec.CodecConfig.Codec() {
					public void process(ByteBuffer in, ByteBuffer out) {
						byte[] pcm = new byte[in.remaining()];
						in.get(pcm);
						byte[] frame = new byte[32];
						out.put(frame, 0, encoder.encode(pcm, 0, pcm.length, frame, 0));
					}
				}));
	}

	@Test
	public void toneBecomesAmrOnTheDevicesEncoder() throws Exception {
		installDeviceAmrEncoder();
		File amr = File.createTempFile("tone", ".amr");
		assertTrue(AudioSession.pcmFileToAmr(tone().getPath(), amr.getPath()));
		// every 20 ms of the second as one 13-byte frame, and the encoder's last one at the end
		assertEquals(0, amr.length() % 13);
		assertTrue(amr.length() >= 50 * 13);
		// A missing input file makes the conversion return false rather than throw.
		assertFalse(AudioSession.pcmFileToAmr(new File(amr.getParent(), "missing.pcm").getPath(), amr.getPath()));
	}

	@Test
	public void relayWithNowhereToRecordEndsAtOnce() {
		AudioSession.getInstance().start();
		try {
			// the recording goes to /sdcard/test.amr, which this host does not have
			new AudioRelay().run();
		} finally {
			AudioSession.getInstance().stop();
		}
	}
}
