/*
 * Writes and reads a map from artifact id to a stage string. The layout is an int count, then one
 * long key and one UTF string per entry. readExternal must consume fields in exactly the order
 * writeExternal produced them.
 */
package com.fenvetix.calendarapp.common;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ArtifactStageMap implements Serializable, Externalizable {

	private static final long serialVersionUID = 1;

        public Map<Long, String> artifactStageMap; //key: artifactId, value: specificStageTypeId
	

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// A null map is written as count 0, so reading it back yields an empty HashMap rather than
		// null.
		int mapSize = artifactStageMap == null ? 0 : artifactStageMap.size();
		out.writeInt(mapSize);
		if (mapSize > 0) {
			for (Map.Entry<Long, String> perArtifactEntry : artifactStageMap.entrySet()) {
				out.writeLong(perArtifactEntry.getKey());
				out.writeUTF(perArtifactEntry.getValue());
			}
		}
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		int outerMapSize = in.readInt();
		artifactStageMap = new HashMap<Long, String>(outerMapSize);
		for (int i = 0; i < outerMapSize; i++) {
			long artifactId = in.readLong();
			String stageId = in.readUTF();
			artifactStageMap.put(artifactId, stageId);
		}
	}

	public Map<Long, String> getStageMap() {
		return artifactStageMap;
	}

	public void setStageMap(Map<Long, String> stageMap) {
		this.artifactStageMap = stageMap;
	}

}
