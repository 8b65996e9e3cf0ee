/*
 * Pairs a snapshot string with a camera name and the moment the pair was created, so a holder can
 * tell how old the image is.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.snapshot;

import java.util.Date;

public class SnapshotData {


    private String snapshot;
    private Date age;
    private String cam;


    public SnapshotData(String snapshot, String cam) {
        this.snapshot = snapshot;
        // age is a creation instant, not a duration; the elapsed time in milliseconds is the
        // current time minus age.getTime(), and setAge can move it.
        this.age = new Date();
        this.cam = cam;
    }

    public String getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(String snapshot) {
        this.snapshot = snapshot;
    }

    public Date getAge() {
        return age;
    }

    public void setAge(Date age) {
        this.age = age;
    }

    public String getCam() {
        return cam;
    }

    public void setCam(String cam) {
        this.cam = cam;
    }

    @Override
    public String toString() {
        return "SnapshotData{" +
                "snapshot='base64_string'" +
                ", age=" + age +
                ", cam='" + cam + '\'' +
                '}';
    }
}
