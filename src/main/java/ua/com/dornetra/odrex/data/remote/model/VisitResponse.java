/*
 * A list of visits, each with its date, price, doctor, booking document, diagnosis, clinic id, and
 * the specialization or diagnostic it concerns. `Service` describes either of those two.
 */
package ua.com.dornetra.odrex.data.remote.model;

import java.util.Date;
import java.util.List;

public class VisitResponse {

    private List<Visit> data;

    public List<Visit> getData() {
        return data;
    }

    public static class Visit {
        /**
         * The primitive `id` and `clinic` fields read 0 when unset, never null.
         */
        private long id;
        private Date dateTime;
        /**
         * Boxed, so a visit may carry no price.
         */
        private Double price;
        private String doctor_name;
        private String doctor_id;
        /**
         * Boxed, so this may be null.
         */
        private Long booking_document_id;
        /**
         * `specialization` and `diagnostic` share the `Service` type, and either may be null.
         */
        private Service specialization;
        private Service diagnostic;
        private String diagnos;
        /** Id of the clinic. */
        private long clinic;

        public long getId() {
            return id;
        }

        public Date getDateTime() {
            return dateTime;
        }

        public Double getPrice() {
            return price;
        }

        public String getDoctor_name() {
            return doctor_name;
        }

        public String getDoctor_id() {
            return doctor_id;
        }

        public Long getBooking_document_id() {
            return booking_document_id;
        }

        public Service getSpecialization() {
            return specialization;
        }

        public Service getDiagnostic() {
            return diagnostic;
        }

        public String getDiagnos() {
            return diagnos;
        }

        public long getClinic() {
            return clinic;
        }
    }

    /** A specialization or a diagnostic as a visit names it. */
    public static class Service {
        private long id;
        private String title;
        /**
         * Boxed, so it can be null as well as true or false.
         */
        private Boolean can_be_ordered;

        public long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public Boolean getCan_be_ordered() {
            return can_be_ordered;
        }
    }
}
