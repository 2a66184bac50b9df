package unnamed;

public final class PreferenceInsertAdapter
extends EntityInserter {
    @Override
    public final void bindStatement(SqlStatement sqlStatement, Object object) {
        StringLongKey stringLongKey = (StringLongKey)object;
        String string2 = stringLongKey.key;
        if (string2 == null) {
            sqlStatement.bindNull(1);
        } else {
            sqlStatement.bindString(1, string2);
        }
        Long longValue = stringLongKey.longValue;
        if (longValue == null) {
            sqlStatement.bindNull(2);
        } else {
            sqlStatement.bindLong(2, longValue);
        }
    }

    @Override
    public final String createInsertQuery() {
        return "INSERT OR REPLACE INTO `Preference` (`key`,`long_value`) VALUES (?,?)";
    }

    public PreferenceInsertAdapter(SqlDatabase sqlDatabase) {
        super(sqlDatabase);
    }
}
