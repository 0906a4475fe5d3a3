/*
 * Checks how the quota manager reads profiles from p3qm.cfg. root is a temporary directory set as
 * the file manager's default path, and validate writes the profile text into root/config/p3qm.cfg
 * before validating a Quota Manager section that has only the start flag. Each test method gets
 * its own configuration built on a new QuotaManagerMBean. Valid sets are applied and then queried;
 * bad sets must fail with an error containing the expected text.
 */
package com.lanravo.qm;

import static org.junit.jupiter.api.Assertions.*;

import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.framework.agent.Configuration;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules by which the quota manager reads its quota profiles from p3qm.cfg: slices, thresholds,
 * penalty chains and the errors that refuse a file.
 */
class QuotaManagerConfigurationTest
{
	/**
	 * Gold owns package 1, has two buckets and a penalty chain whose two steps are both penalty.
	 */
	static final String GOLD = "[QuotaProfile.gold]\npackages = 1\nbucket_sizes = 1000,2000\ndosage_sizes = 100,200\n"
		+ "aggregation_period = hourly\npenalty_profile = penalty,penalty\npenalty_period = 60\n";
	/**
	 * Penalty owns package 9 and returns to gold past a bracketed threshold of 50.
	 */
	static final String PENALTY = "[QuotaProfile.penalty]\npackages = 9\nbucket_sizes = 500,500\ndosage_sizes = 50,50\n"
		+ "aggregation_period = hourly\npost_penalty.[50] = gold\n";

	@TempDir
	static Path root;

	QuotaManagerConfiguration configuration = new QuotaManagerConfiguration(new QuotaManagerMBean());

	@BeforeAll
	static void setRoot() throws Exception
	{
		Files.createDirectories(root.resolve("config"));
		Configuration.setEntryDefaultValue("filemanager.defaultPath", root.toString());
	}

	/**
	 * start is passed as a string so that a value other than true or false can be tested.
	 */
	static CompleteConfiguration managerSection(String start)
	{
		CompleteConfiguration cfg = new CompleteConfiguration();
		cfg.setProperty(QuotaManagerConfiguration.QUOTA_MANAGER_SECTION, QuotaManagerConfiguration.QUOTA_MANAGER_START, start);
		return cfg;
	}

	ValidationResult validate(String profiles) throws Exception
	{
		Files.write(root.resolve("config/p3qm.cfg"), profiles.getBytes(StandardCharsets.UTF_8));
		return configuration.validateConfiguration(managerSection("true"));
	}

	@Test
	void profilesAreReadWithTheirSlicesAndAbsoluteThresholds() throws Exception
	{
		// The daily profile with a 60-minute slice has 24 slices: 2400/24 = 100 is whole, but
		// 1000/24 is not, so a warning is raised while the result is still SUCCESS.
		String day = "[QuotaProfile.day]\npackages = 3,4\nbucket_sizes = 2400,1000\ndosage_sizes = 10,10\naggregation_period = daily\n"
			+ "slice_period = 60\ntime_of_day = 06:30\n";
		ValidationResult res = validate(day + GOLD + PENALTY);
		assertEquals(ValidationResult.SUCCESS, res.getResult(), Arrays.toString(res.getErrors()));
		assertTrue(res.getWarnings()[0].startsWith("Slice Quota should be a whole number. (1000/24)"), res.getWarnings()[0]);

		configuration.applyConfiguration(managerSection("true"));
		assertTrue(configuration.isStarted());
		assertArrayEquals(new String[] { "day", "gold", "penalty" }, configuration.getQuotaProfileNames());
		assertArrayEquals(new int[] { 3, 4 }, configuration.getPackagesRelatedToQuotaProfile("day"));
		QuotaProfile profile = configuration.getQuotaProfileByPackage(4);
		assertEquals(24, profile.getNumberOfSlices());
		assertEquals(60, profile.getSlicePeriod());
		assertTrue(profile.toString().contains("Aggregation Period: daily at 06:30"), profile.toString());
		// The bracketed [50] on buckets of 500 is stored as 250 for each bucket, which is 50
		// percent of each bucket size.
		assertTrue(configuration.getQuotaProfilesAsString(Integer.valueOf(9))[0].contains("Post Penalty Profile: gold at thresholds [250, 250]"));
		assertEquals(0, configuration.getQuotaProfilesAsString(Integer.valueOf(5)).length);
		// A profile must survive a round trip through its buffer form unchanged.
		assertEquals(profile, new QuotaProfile(profile.getAsBuffer()), "the form the profiles are stored in");
	}

	@Test
	void badProfilesAreRefusedWithTheirError() throws Exception
	{
		// Each case pairs a profile text with the fragment its error must contain: a package
		// already in use, bucket and dosage lists of different lengths, a slice period that does
		// not divide evenly, a penalty period that is not a multiple of the slice, a chain whose
		// bucket counts differ, a wrong number of thresholds, and a threshold that is not an
		// integer.
		String[][] cases = {
			{ GOLD + PENALTY + "[QuotaProfile.other]\npackages = 1\nbucket_sizes = 1\ndosage_sizes = 1\n",
				"contains package ID 1 which is already defined for gold" },
			{ "[QuotaProfile.x]\npackages = 5\nbucket_sizes = 1,2\ndosage_sizes = 1\n", "must be the same size" },
			{ "[QuotaProfile.x]\npackages = 5\nbucket_sizes = 1\ndosage_sizes = 1\nslice_period = 100\n", "must be a whole number" },
			{ GOLD.replace("penalty_period = 60", "penalty_period = 90") + PENALTY, "must be expressed as a product of the slice period" },
			{ GOLD + PENALTY.replace("500,500", "500").replace("50,50", "50"), "Number of buckets  in penalty chain QuotaProfile.gold and QuotaProfile.penalty" },
			{ GOLD + PENALTY.replace("[50]", "[10|20|30]"), "Number of threshold value should be same as bucket sizes" },
			{ GOLD + PENALTY.replace("[50]", "[x]"), "threshold part must be an integer value within the brackets" },
		};
		for (int i = 0; i < cases.length; i++)
		{
			ValidationResult res = validate(cases[i][0]);
			assertEquals(ValidationResult.FAILURE, res.getResult(), cases[i][1]);
			assertTrue(Arrays.toString(res.getErrors()).contains(cases[i][1]), Arrays.toString(res.getErrors()));
		}

		// A start value other than true or false is refused before any profile is read.
		ValidationResult res = configuration.validateConfiguration(managerSection("maybe"));
		assertEquals(ValidationResult.FAILURE, res.getResult());
		assertEquals("[Quota Manager] start = maybe is not valid, it must be true or false", res.getErrors()[0]);
	}

	@Test
	void eachIntegerThresholdIsComparedWithItsOwnBucket() throws Exception
	{
		// Unbracketed thresholds 400|800 are accepted because each is checked against its own
		// bucket, 500 and 1000.
		ValidationResult res = validate(GOLD + PENALTY.replace("500,500", "500,1000").replace("[50]", "400|800"));
		assertEquals(ValidationResult.SUCCESS, res.getResult(), Arrays.toString(res.getErrors()));
	}

	@Test
	void aPenaltyProfileBeforeTheProfileThatOpensItsChainJoinsNoChain() throws Exception
	{
		// A one-bucket penalty profile would clash with gold's two buckets, as the chain case
		// above shows, but it passes here because it comes before gold in the file.
		ValidationResult res = validate(PENALTY.replace("500,500", "500").replace("50,50", "50") + GOLD);
		assertEquals(ValidationResult.SUCCESS, res.getResult(), Arrays.toString(res.getErrors()));
	}
}
