/*
 * A patient record with an id, name, address, birthday, personal doctor id, primary flag and
 * balances. Identity rests on the id alone, so patients work as keys in hash-based collections and
 * lists match them by id.
 */
package ua.com.dornetra.odrex.data.remote.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/** Equal when the ids are equal. */
public class Patient implements Serializable {

    private Long id;
    private String name;
    private String address;
    private Date birthday;
    private String personalDoctorId;
    /**
     * A primitive, so it reads false when never set.
     */
    private boolean primary_patient;
    private List<Balance> balances;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public Date getBirthday() {
        return birthday;
    }

    public String getPersonalDoctorId() {
        return personalDoctorId;
    }

    public boolean getPrimary_patient() {
        return primary_patient;
    }

    public List<Balance> getBalances() {
        return balances;
    }

    @Override
    public boolean equals(Object o) {
        // `instanceof` also rejects null. Two patients whose ids are both null compare equal,
        // because `Objects.equals` treats two nulls as equal.
        return o instanceof Patient && Objects.equals(id, ((Patient) o).id);
    }

    @Override
    public int hashCode() {
        // Hashes only the id, which keeps it consistent with equals; a null id hashes to 0.
        return Objects.hashCode(id);
    }

    /**
     * One named amount held by the patient. `amount` is a primitive, so it reads 0 when never set.
     */
    public static class Balance implements Serializable {
        private String title;
        private double amount;

        public String getTitle() {
            return title;
        }

        public double getAmount() {
            return amount;
        }
    }
}
