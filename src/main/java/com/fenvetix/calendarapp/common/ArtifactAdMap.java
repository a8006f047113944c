/*
 * Serializes a map from artifact id to a per-artifact map of string pairs in a fixed binary
 * layout, using writeExternal and readExternal. The writer puts a count before each level of
 * entries so the reader knows how many to consume. Both methods must keep the same field order. A
 * null map at either level is written as a zero count and comes back as an empty HashMap, not
 * null.
 */
package com.fenvetix.calendarapp.common;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ArtifactAdMap implements Serializable, Externalizable {

	private static final long serialVersionUID = 2;

        public Map<Long, Map<String, String>> artifactAdMap; //key: artifactId, value: AdId→contenturl map 

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {

		// Example: one artifact 7 holding one ad writes int 1, long 7, int 1, then the ad key and
		// its value as two UTF strings.
		int outerMapSize = artifactAdMap == null ? 0 : artifactAdMap.size();

		out.writeInt(outerMapSize);

		if (outerMapSize > 0) {
			for (Map.Entry<Long, Map<String, String>> perArtifactEntry : artifactAdMap.entrySet()) {

				out.writeLong(perArtifactEntry.getKey());

				int adCount = perArtifactEntry.getValue() == null ? 0 : perArtifactEntry.getValue().size();

				out.writeInt(adCount);

				if (adCount > 0) {

					for (Map.Entry<String, String> perAdEntry : perArtifactEntry.getValue().entrySet()) {
						out.writeUTF(perAdEntry.getKey());
						out.writeUTF(perAdEntry.getValue());
					}

				}
			}
		}
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

		int outerMapSize = in.readInt();

		// The count read from the stream only presets capacity; the entries still come from the
		// loop below.
		artifactAdMap = new HashMap<Long, Map<String, String>>(outerMapSize);

		for (int i = 0; i < outerMapSize; i++) {

			long artifactId = in.readLong();

			int innerMapSize = in.readInt();

			Map<String, String> adMap = new HashMap<String, String>(innerMapSize);

			for (int j = 0; j < innerMapSize; j++) {
				String adId = in.readUTF();
				String adUrl = in.readUTF();
				adMap.put(adId, adUrl);
			}
			artifactAdMap.put(artifactId, adMap);
		}

	}

	public Map<Long, Map<String, String>> getAdMap() {
		return artifactAdMap;
	}

	public void setAdMap(Map<Long, Map<String, String>> adMap) {
		this.artifactAdMap = adMap;
	}

}
