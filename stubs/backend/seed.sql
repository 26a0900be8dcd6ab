-- Stand-in backend for tests and local runs: small core seed (seed-2.sql adds the rest).
-- Sign-in: retailer1 / secret123 (designation 4, may log in), retailer2 / secret456 (designation 4,
-- no group top-up, only Etisalat and Roshan), dist1 / secret123 (designation 3, refused by the app).
-- retailer1 has operators 1-4 (AWCC was taken away: its group 'Old AWCC list' is deactivated);
-- group 'New shop staff' has no members; MTN top-ups stay 'Pending' (operators.auto_confirm 0).

INSERT INTO operators (id, name, mobile_pattern, auto_confirm) VALUES
    (1, 'Salaam', '^074[0-9]{7}$', 1),
    (2, 'Etisalat', '^07[83][0-9]{7}$', 1),
    (3, 'Roshan', '^07[92][0-9]{7}$', 1),
    (4, 'MTN', '^07[76][0-9]{7}$', 0),
    (5, 'AWCC', '^07[01][0-9]{7}$', 1);

INSERT INTO users (id, user_name, password, member_key, member_salt, designation, parent_id, name, email, mobile, balance, group_topup, force_logout) VALUES
    (1, 'admin1', 'admin123', 'MemberKeyAdmin01', 'SaltAdmin01', '1', NULL, 'Kabul Admin', 'admin@example.com', '0700000001', 0, '1', '0'),
    (2, 'distributor1', 'secret123', 'MemberKeyDist001', 'SaltDist001', '2', 1, 'Ariana Distribution', 'dist@example.com', '0780000002', 50000, '1', '0'),
    (3, 'dist1', 'secret123', 'MemberKeySubD001', 'SaltSubD001', '3', 2, 'Herat Sub Distribution', 'subdist@example.com', '0790000003', 20000, '1', '0'),
    (4, 'retailer1', 'secret123', 'MemberKeyRet0001', 'SaltRet0001', '4', 3, 'Ahmad Mobile Shop', 'retailer1@example.com', '0781234567', 5000, '1', '0'),
    (5, 'retailer2', 'secret456', 'MemberKeyRet0002', 'SaltRet0002', '4', 3, 'Zahir Phone Corner', 'retailer2@example.com', '0791234567', 300, '0', '0');

INSERT INTO user_operators (user_id, operator_id, commission) VALUES
    (4, 1, 2.5), (4, 2, 3), (4, 3, 2), (4, 4, 3.5),
    (5, 2, 3), (5, 3, 2),
    (3, 1, 4), (3, 2, 4.5), (3, 3, 3.5), (3, 4, 5), (3, 5, 3);

INSERT INTO groups (id, user_id, operator_id, name, created_at) VALUES
    (1, 4, 2, 'Office staff', '2024-05-02 09:15:00'),
    (2, 4, 3, 'Family', '2024-05-03 18:40:00'),
    (3, 4, 1, 'New shop staff', '2024-05-04 08:00:00'),
    (4, 4, 5, 'Old AWCC list', '2024-04-20 08:00:00');

INSERT INTO group_members (id, group_id, name, mobile, created_at) VALUES
    (1, 1, 'Farid', '0781111111', '2024-05-02 09:16:00'),
    (2, 1, 'Nadia', '0732222222', '2024-05-02 09:17:00'),
    (3, 2, 'Karim', '0793333333', '2024-05-03 18:41:00'),
    (4, 4, 'Wali', '0704444444', '2024-04-20 08:01:00');

INSERT INTO group_topups (id, user_id, group_id, operator_id, amount, members, total, status, created_at) VALUES
    (1, 4, 1, 2, 50, 2, 100, 'Success', '2024-05-10 10:00:00');

INSERT INTO topups (id, user_id, operator_id, mobile, amount, commission, status, txn_id, group_topup_id, member_name, source, created_at) VALUES
    (1, 4, 2, '0781234000', 100, 3, 'Success', 'TX00000001', NULL, NULL, '3', '2024-05-08 11:20:00'),
    (2, 4, 3, '0799876543', 200, 4, 'Success', 'TX00000002', NULL, NULL, '3', '2024-05-09 12:05:00'),
    (3, 4, 4, '0771231234', 50, 1.75, 'Pending', 'TX00000003', NULL, NULL, '3', '2024-05-09 15:45:00'),
    (4, 4, 2, '0781111111', 50, 1.5, 'Success', 'TX00000004', 1, 'Farid', '3', '2024-05-10 10:00:00'),
    (5, 4, 2, '0732222222', 50, 1.5, 'Success', 'TX00000005', 1, 'Nadia', '3', '2024-05-10 10:00:00'),
    (6, 4, 5, '0701234567', 100, 1.5, 'Failed', 'TX00000006', NULL, NULL, '3', '2024-05-11 09:30:00'),
    (7, 5, 2, '0788888888', 80, 2.4, 'Success', 'TX00000007', NULL, NULL, '3', '2024-05-11 13:10:00');

INSERT INTO transactions (id, user_id, type, amount, balance_after, remark, topup_id, created_at) VALUES
    (1, 4, 'Credit', 5000, 5550, 'Fund received from dist1', NULL, '2024-05-07 09:00:00'),
    (2, 4, 'Debit', 100, 5450, 'Top-up TX00000001', 1, '2024-05-08 11:20:00'),
    (3, 4, 'Debit', 200, 5250, 'Top-up TX00000002', 2, '2024-05-09 12:05:00'),
    (4, 4, 'Debit', 50, 5200, 'Top-up TX00000003', 3, '2024-05-09 15:45:00'),
    (5, 4, 'Debit', 100, 5100, 'Group top-up 1', NULL, '2024-05-10 10:00:00'),
    (6, 4, 'Debit', 100, 5000, 'Top-up TX00000006', 6, '2024-05-11 09:30:00'),
    (7, 4, 'Credit', 100, 5100, 'Refund TX00000006', 6, '2024-05-11 09:35:00'),
    (8, 4, 'Debit', 100, 5000, 'Adjustment', NULL, '2024-05-12 08:00:00'),
    (9, 5, 'Debit', 80, 300, 'Top-up TX00000007', 7, '2024-05-11 13:10:00');

INSERT INTO wallet_requests (id, user_id, amount, payment_mode, reference, comment, receipt, status, created_at) VALUES
    (1, 4, 5000, '2', 'BNK-7781', 'Weekly stock', '', 'Approved', '2024-05-06 16:00:00'),
    (2, 4, 1000, '1', 'CASH-12', 'Cash at office', '', 'Pending', '2024-05-12 10:00:00');

INSERT INTO notifications (id, user_id, title, message, is_read, created_at) VALUES
    (1, 4, 'Wallet credited', 'Your wallet request of 5000 was approved.', 1, '2024-05-07 09:00:00'),
    (2, 4, 'New offer', 'Etisalat commission raised to 3%.', 0, '2024-05-11 08:00:00'),
    (3, 4, 'Maintenance', 'MTN top-ups may stay pending tonight.', 0, '2024-05-12 07:30:00'),
    (4, 5, 'Welcome', 'Your retailer account is active.', 0, '2024-05-01 10:00:00');
